package com.pelrivio.tracking.sdk;

public final class R {
    private R() {}
}
