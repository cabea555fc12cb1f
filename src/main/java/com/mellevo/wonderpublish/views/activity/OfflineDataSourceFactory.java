/*
 * Wraps one factory object; each call to a() first passes it to
 * CustomPlayerActivity.prepareOfflineDataSource and then returns that same object rather than a
 * new one.
 */
package com.mellevo.wonderpublish.views.activity;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.z.a;

    public final class OfflineDataSourceFactory implements j.a {

        public final a upstreamFactory;

        public OfflineDataSourceFactory(a upstreamFactory) {
            this.upstreamFactory = upstreamFactory;
        }

        @Override
        public final j a() {
            CustomPlayerActivity.prepareOfflineDataSource(upstreamFactory);
            return upstreamFactory;
        }
    }
