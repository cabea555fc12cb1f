/*
 * Stand-in for ExtractorException of the ytextractor library (com.naveed.ytextractor), which no
 * registry this build reaches serves. Tells why a stream extraction failed.
 */
package com.naveed.ytextractor;

public class ExtractorException extends Exception {

    public ExtractorException(String message) {
        super(message);
    }
}
