#!/usr/bin/env bash
# Debian packages the build needs (run as root, e.g. first thing in .ci/run). Idempotent.
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
aapt version
