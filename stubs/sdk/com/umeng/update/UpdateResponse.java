// Stand-in for the Umeng update SDK's UpdateResponse (no registry serves this API).
package com.umeng.update;

/**
 * The newest version the update server knows of.
 */
public class UpdateResponse {

    public String version;
    public String updateLog;
}
