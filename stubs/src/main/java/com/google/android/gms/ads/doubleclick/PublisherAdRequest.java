package com.google.android.gms.ads.doubleclick;

// Stand-in for the Google Ad Manager ad request: there is nothing to target, the request is plain.
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
