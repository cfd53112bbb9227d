// Stand-in for the cloud game streaming SDK.
package com.haima.hmcp.beans;

public class ResolutionInfo {
    public final String name;

    public ResolutionInfo(String name) {
        this.name = name;
    }
}
