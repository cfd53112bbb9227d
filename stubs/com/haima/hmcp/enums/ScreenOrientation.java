// Stand-in for the cloud game streaming SDK.
package com.haima.hmcp.enums;

public enum ScreenOrientation {
    PORTRAIT, LANDSCAPE
}
