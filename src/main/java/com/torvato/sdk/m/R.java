package com.torvato.sdk.m;

public final class R {
}
