// Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework), which no registry serves. Sharing goes
// through the system share sheet (see OnekeyShare), which needs no set-up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
