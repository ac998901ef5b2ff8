package com.daltedex.module_idiomhero.commercial;

public class AdConstants {
    public static final int TU_FORCE_UPDATE = 2001;
    public static final int AD_LOTTERY_RED_PACKET_TU = 2002;
    public static final int AD_NEW_BEE_BOOMB_TU = 2003;
    public static final int BENEFIT_TASK_WATCH_AD = 2004;
    public static final int AD_MAGIC_PIECE_TU = 2005;
    public static final int AD_SIGN_SUCCESS_REWARD = 2006;
    public static final int AD_EXTRA_TICKET_REWARD_TU = 2007;
    public static final int AD_HUNDRED_LOTTERY_TIME = 2008;
}
