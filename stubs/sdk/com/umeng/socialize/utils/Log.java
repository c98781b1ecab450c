// Stand-in for the Umeng social SDK's log switch (no registry serves this API).
package com.umeng.socialize.utils;

/**
 * Whether the share SDK logs.
 */
public class Log {

    public static boolean LOG = false;
}
