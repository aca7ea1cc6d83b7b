package com.facebook;

/**
 * Stand-in for the Facebook SDK's HTTP methods (stubs/, see GraphRequest).
 */
public enum HttpMethod {
    GET
}
