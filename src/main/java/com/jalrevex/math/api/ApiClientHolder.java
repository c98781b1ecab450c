package com.jalrevex.math.api;

/**
 * Holds the shared ApiClient, created on first use.
 */
class ApiClientHolder {

    /**
     * Built once, when this class is first used; the JVM runs class initialization only once.
     */
    static final ApiClient instance = new ApiClient();
}
