package com.google.android.libraries.places.internal;

/** Empty holder class for synthetic backports. */
public final class BackportHelper {}
