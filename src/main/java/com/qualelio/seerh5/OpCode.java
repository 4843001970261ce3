/*
 * Integer codes placed in the "opCode" field of NativeMessage. The 1000 range covers SDK flows
 * such as init, login, pay and share, and the 2000 range covers screenshot events.
 */
package com.qualelio.seerh5;

public class OpCode {
    public static final int Init = 1000;
    public static final int Login = 1001;
    public static final int Logout = 1002;
    public static final int KICKOFF_TYPE_KICK = 1003;
    public static final int KICKOFF_TYPE_NEED_LOGIN = 1004;

    public static final int Pay = 1005;
    public static final int Share = 1006;
    public static final int TapUpdate = 1007;
    public static final int TapShare = 1008;

    public static final int SCREEN_SHOT_HAPPEN = 2001;
    public static final int SCREEN_SHOT_HAPPEN_2 = 2002;
}
