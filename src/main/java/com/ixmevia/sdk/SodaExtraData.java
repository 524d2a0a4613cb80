/*
 * Bean with no checks; SodaSDK.auth reads every field into the form it posts to user/auth.
 */
package com.ixmevia.sdk;

/**
 * The game server that a user is verified for.
 */
public class SodaExtraData {

    private String serverIP;
    private String groupId;
    /**
     * Sent as gameChannel, because post already fills channel with the channel number from
     * package.json.
     */
    private String channel;
    private String gameId;
    /**
     * A String here, while UserExtraData keeps serverID as an int.
     */
    private String serverId;

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
