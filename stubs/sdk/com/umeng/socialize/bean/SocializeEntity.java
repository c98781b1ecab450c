// Stand-in for the Umeng social SDK's SocializeEntity (no registry serves this API): one post, with
// the platform and the content that were shared.
package com.umeng.socialize.bean;

/**
 * What was shared, and where.
 */
public class SocializeEntity {

    public final SHARE_MEDIA platform;
    public final String content;

    public SocializeEntity(SHARE_MEDIA platform, String content) {
        this.platform = platform;
        this.content = content;
    }
}
