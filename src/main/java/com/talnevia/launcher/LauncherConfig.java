/*
 * Carries launcher and client versions, download URLs, SHA-256 digests and a message of the day.
 */
package com.talnevia.launcher;

public final class LauncherConfig
{
    public String launcherVersion;
    public String launcherUrl;
    public String launcherSha256;

    public String clientVersion;
    public String clientUrl;
    public String clientSha256;

    public String motd;
}
