/*
 * Pairs a parsed command with the IP and port that sent it.
 */
package com.soldanix.bean.base;

public class Response {
    public Cmd cmd;
    public String fromIp;
    public int fromPort;

    public byte getResult() {
        if (cmd == null) {
            return 0;
        }

        return 0;
    }
}
