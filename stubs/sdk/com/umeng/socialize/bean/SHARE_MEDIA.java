// Stand-in for the Umeng social SDK's SHARE_MEDIA (no registry serves this API): the four
// platforms the app shares to.
package com.umeng.socialize.bean;

/**
 * Share platforms, in the order of the app's share grid.
 */
public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
