// Stand-in for the Tencent XG push SDK's XGPushRegisterResult (no registry serves this API); the
// app reads nothing from it.
package com.tencent.android.tpush;

/**
 * The result of a registration.
 */
public class XGPushRegisterResult {
}
