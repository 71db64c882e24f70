// Plain stand-in for the share service: a share to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
