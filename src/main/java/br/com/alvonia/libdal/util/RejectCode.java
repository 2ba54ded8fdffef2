package br.com.alvonia.libdal.util;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Integer status and reject codes, each with a text in RejectCodeInfo. Groups: 1000-1099 SIM
 * state, 1300-1399 SIM results, 2000-2099 COPS, 3000-3099 RF, 4000 plus the EMM cause for
 * registration rejects, and 5000 plus the ESM cause for PDN rejects.
 */
public class RejectCode {

	/**
	 * Neither status has a map entry, so getRejectCause returns "Unknown error(1)" for
	 * RET_STATUS_OK rather than a readable text.
	 */
	public static final int RET_STATUS_OK = 1;
	public static final int RET_STATUS_FAILURE = -1;


	// Sim card
	/**定义规则: 1300-1399 Sim卡错误码**/
	public static final int RET_SIM_READY = 1301;
	/**
	 * This range also holds success values: 1301 is the ready state, not a failure.
	 */
	public static final int RET_SIM_NOT_INSERTED = 1302;
	public static final int RET_SIM_FAILURE = 1303;
	public static final int RET_SIM_PIN_REQUIRED = 1304;
	public static final int RET_SIM_PUK_REQUIRED = 1305;
	public static final int RET_SIM_ERR0R = 1399;

	/**定义规则: 1000-1099 ril返回错误码**/
	public static final int RET_SIM_STATE_UNKNOWN = 1000;
	public static final int RET_SIM_STATE_ABSENT = 1001;
	public static final int RET_SIM_STATE_PIN_REQUIRED = 1002;
	public static final int RET_SIM_STATE_PUK_REQUIRED = 1003;
	public static final int RET_SIM_STATE_NETWORK_LOCKED = 1004;
	public static final int RET_SIM_STATE_READY = 1005;
	public static final int RET_SIM_STATE_NOT_READY = 1006;
	public static final int RET_SIM_STATE_PERM_DISABLED = 1007;
	public static final int RET_SIM_STATE_CARD_IO_ERROR = 1008;
	public static final int RET_SIM_STATE_CARD_RESTRICTED = 1009;
	/**
	 * No constant takes 1010; 1011 follows 1009 directly, so a lookup of 1010 gets the unknown
	 * text.
	 */
	public static final int RET_SIM_STATE_PRESENT = 1011;

	// Network & RF
	public static final int RET_COPS_NO_NETWORK = 2000;
	/**
	 * As with 1399 and 3099, the last code of the range, 2099, is the general error for the group.
	 */
	public static final int RET_COPS_NETWORK_NOT_ALLOWED = 2003;
	public static final int RET_COPS_READY = 2007;
	public static final int RET_COPS_ERROR = 2099;

	/**定义规则: 3000-3099 RF 返回错误码**/
	public static final int RET_RF_NOT_OPEN = 3000;
	public static final int RET_RF_READY = 3001;
	public static final int RET_RF_TX_DISABLED_ONLY = 3002;
	public static final int RET_RF_RX_DISABLED_ONLY = 3003;
	public static final int RET_RF_TX_AND_RX_DISABLED = 3004;
	public static final int RET_RF_FTM_MODE = 3005;
	/**
	 * No constant takes 3006, so a lookup of it gets the unknown text.
	 */
	public static final int RET_RF_ABNORMAL = 3007;
	public static final int RET_RF_ERROR = 3099;


	/**
	 * A String action name, not a code; it has no entry in RejectCodeInfo.
	 */
	public static final String ACTION_REJECT_CAUSE_CODE_REPORT = "com.tw.intent.action.reject_cause_report";
	/**
	 * Registration codes are 4000 plus the EMM cause number, e.g. cause 11 becomes 4011 and cause
	 * 111 becomes 4111. Cause values fit in one octet, so this group stays within 4000-4255 and
	 * cannot reach the 5000 group.
	 */
	public static final int REG_REJECT_CAUSE_2 = 4002;//EMM cause 2 IMSI unknown in HSS
	public static final int REG_REJECT_CAUSE_3 = 4003;//EMM cause 3 Illegal UE
	public static final int REG_REJECT_CAUSE_4 = 4004;//EMM cause 4 IMSI Unknown in VLR
	public static final int REG_REJECT_CAUSE_5 = 4005;//EMM cause 5 IMEI not accepted
	public static final int REG_REJECT_CAUSE_6 = 4006;//EMM cause 6 Illegal ME
	public static final int REG_REJECT_CAUSE_7 = 4007;//EMM cause 7 EPS services not allowed
	public static final int REG_REJECT_CAUSE_8 = 4008;//EMM cause 8 EPS services and non EPS services not allowed
	public static final int REG_REJECT_CAUSE_9 = 4009;//EMM cause 9 UE identity cannot be derived by the network
	public static final int REG_REJECT_CAUSE_10 = 4010;//EMM cause 10 Implicitly detached
	public static final int REG_REJECT_CAUSE_11 = 4011;//EMM cause 11 PLMN not allowed
	public static final int REG_REJECT_CAUSE_12 = 4012;//EMM cause 12 Tracking Area not allowed
	public static final int REG_REJECT_CAUSE_13 = 4013;//EMM cause 13 Roaming not allowed in this tracking area
	public static final int REG_REJECT_CAUSE_14 = 4014;//EMM cause 14 EPS services not allowed in this PLMN
	public static final int REG_REJECT_CAUSE_15 = 4015;//EMM cause 15 No Suitable Cells In tracking area
	public static final int REG_REJECT_CAUSE_16 = 4016;//EMM cause 16 MSC temporarily not reachable
	public static final int REG_REJECT_CAUSE_17 = 4017;//EMM cause 17 Network failure
	public static final int REG_REJECT_CAUSE_18 = 4018;//EMM cause 18 CS domain not available
	public static final int REG_REJECT_CAUSE_19 = 4019;//EMM cause 19 ESM failure
	public static final int REG_REJECT_CAUSE_20 = 4020;//EMM cause 20 MAC failure
	public static final int REG_REJECT_CAUSE_21 = 4021;//EMM cause 21 Synch failure
	public static final int REG_REJECT_CAUSE_22 = 4022;//EMM cause 22 Congestion
	public static final int REG_REJECT_CAUSE_23 = 4023;//EMM cause 23 UE security capabilities mismatch
	public static final int REG_REJECT_CAUSE_24 = 4024;//EMM cause 24 Security mode rejected, unspecified
	public static final int REG_REJECT_CAUSE_25 = 4025;//EMM cause 25 Not authorized for this CSG
	public static final int REG_REJECT_CAUSE_26 = 4026;//EMM cause 26 Non-EPS authentication unacceptable
	public static final int REG_REJECT_CAUSE_31 = 4031;//EMM cause 31 Protocol error, unspecified
	public static final int REG_REJECT_CAUSE_32 = 4032;//EMM cause 32 Service Option Not Supported
	public static final int REG_REJECT_CAUSE_33 = 4033;//EMM cause 33 Requested Service Option Not Subscribed
	public static final int REG_REJECT_CAUSE_34 = 4034;//EMM cause 34 Service Option Temporarily Out of Order
	public static final int REG_REJECT_CAUSE_35 = 4035;//EMM cause 35 Requested service option not authorized in this PLMN
	public static final int REG_REJECT_CAUSE_39 = 4039;//EMM cause 39 CS service temporarily not available
	public static final int REG_REJECT_CAUSE_40 = 4040;//EMM cause 40 No EPS bearer context activated
	public static final int REG_REJECT_CAUSE_42 = 4042;//EMM cause 42 Protocol error, unspecified
	public static final int REG_REJECT_CAUSE_48 = 4048;//EMM cause 48 Retry Upon Entry Into A New Cell
	public static final int REG_REJECT_CAUSE_78 = 4078;//EMM cause 78 Protocol error, unspecified
	public static final int REG_REJECT_CAUSE_95 = 4095;//EMM cause 95 Semantically incorrect message
	public static final int REG_REJECT_CAUSE_96 = 4096;//EMM cause 96 Invalid mandatory information
	public static final int REG_REJECT_CAUSE_97 = 4097;//EMM cause 97 Message type non-existent or not implemented
	public static final int REG_REJECT_CAUSE_98 = 4098;//EMM cause 98 Message type not compatible with the protocol state
	public static final int REG_REJECT_CAUSE_99 = 4099;//EMM cause 99 Information element non-existent or not implemented
	public static final int REG_REJECT_CAUSE_100 = 4100;//EMM cause 100 Conditional IE error
	public static final int REG_REJECT_CAUSE_101 = 4101;//EMM cause 101 Message not compatible with the protocol state
	public static final int REG_REJECT_CAUSE_111 = 4111;//EMM cause 111 Protocol error, unspecified

	/**
	 * Session codes are 5000 plus the ESM cause number, e.g. cause 27 becomes 5027. Keep that
	 * offset when adding a cause, or the number stops matching the cause named in its trailing
	 * comment.
	 */
	public static final int PDN_REJECT_CAUSE_8 = 5008;//ESM cause 8 Operator Determined Barring
	public static final int PDN_REJECT_CAUSE_24 = 5024;//ESM cause 24 MBMS bearer capabilities insufficient for the service
	public static final int PDN_REJECT_CAUSE_25 = 5025;//ESM cause 25 LLC or SNDCP failure (A/Gb mode only)
	public static final int PDN_REJECT_CAUSE_26 = 5026;//ESM cause 26 Insufficient resources
	public static final int PDN_REJECT_CAUSE_27 = 5027;//ESM cause 27 Missing or unknown APN
	public static final int PDN_REJECT_CAUSE_28 = 5028;//ESM cause 28 Unknown PDN type
	public static final int PDN_REJECT_CAUSE_29 = 5029;//ESM cause 29 User authentication failed
	public static final int PDN_REJECT_CAUSE_30 = 5030;//ESM cause 30 Request rejected by Serving GW or PDN GW
	public static final int PDN_REJECT_CAUSE_31 = 5031;//ESM cause 31 Request rejected, unspecified
	public static final int PDN_REJECT_CAUSE_32 = 5032;//ESM cause 32 Service option not supported
	public static final int PDN_REJECT_CAUSE_33 = 5033;//ESM cause 33 Requested service option not subscribed
	public static final int PDN_REJECT_CAUSE_34 = 5034;//ESM cause 34 Service option temporarily out of order
	public static final int PDN_REJECT_CAUSE_35 = 5035;//ESM cause 35 PTI already in use
	public static final int PDN_REJECT_CAUSE_36 = 5036;//ESM cause 36 Regular deactivation
	public static final int PDN_REJECT_CAUSE_37 = 5037;//ESM cause 37 EPS QoS not accepted
	public static final int PDN_REJECT_CAUSE_38 = 5038;//ESM cause 38 Network failure
	public static final int PDN_REJECT_CAUSE_39 = 5039;//ESM cause 39 Reactivation requested
	public static final int PDN_REJECT_CAUSE_40 = 5040;//ESM cause 40 Feature not supported
	public static final int PDN_REJECT_CAUSE_41 = 5041;//ESM cause 41 Semantic error in the TFT operation
	public static final int PDN_REJECT_CAUSE_42 = 5042;//ESM cause 42 Syntactical error in the TFT operation
	public static final int PDN_REJECT_CAUSE_43 = 5043;//ESM cause 43 Invalid EPS bearer identity
	public static final int PDN_REJECT_CAUSE_44 = 5044;//ESM cause 44 Semantic errors in packet filter(s)
	public static final int PDN_REJECT_CAUSE_45 = 5045;//ESM cause 45 Syntactical error in packet filter(s)
	public static final int PDN_REJECT_CAUSE_46 = 5046;//ESM cause 46 PDP context without TFT already activated
	public static final int PDN_REJECT_CAUSE_47 = 5047;//ESM cause 47 PTI mismatch. Multicast group membership time-out
	public static final int PDN_REJECT_CAUSE_48 = 5048;//ESM cause 48 Request rejected, BCM violation
	public static final int PDN_REJECT_CAUSE_49 = 5049;//ESM cause 49 Last PDN disconnection not allowed
	public static final int PDN_REJECT_CAUSE_50 = 5050;//ESM cause 50 PDN type Ipv4 only allowed
	public static final int PDN_REJECT_CAUSE_51 = 5051;//ESM cause 51 PDN type Ipv6 only allowed
	public static final int PDN_REJECT_CAUSE_52 = 5052;//ESM cause 52 Single address bearers only allowed
	public static final int PDN_REJECT_CAUSE_53 = 5053;//ESM cause 53 ESM information not received
	public static final int PDN_REJECT_CAUSE_54 = 5054;//ESM cause 54 PDN connection does not exist
	public static final int PDN_REJECT_CAUSE_55 = 5055;//ESM cause 55 Multiple Pdn connections for a given Apn not allowed
	public static final int PDN_REJECT_CAUSE_56 = 5056;//ESM cause 56 Collision With Network Initiated Request
	public static final int PDN_REJECT_CAUSE_57 = 5057;//ESM cause 57 PDN type Ipv4v6 only allowed
	public static final int PDN_REJECT_CAUSE_58 = 5058;//ESM cause 58 PDN type non Ip only allowed
	public static final int PDN_REJECT_CAUSE_59 = 5059;//ESM cause 59 Unsupported QCI value
	public static final int PDN_REJECT_CAUSE_60 = 5060;//ESM cause 60 Bearer handling not supported
	public static final int PDN_REJECT_CAUSE_61 = 5061;//ESM cause 61 PDN type Ethernet only allowed
	public static final int PDN_REJECT_CAUSE_65 = 5065;//ESM cause 65 Maximum number of EPS bearers reached
	public static final int PDN_REJECT_CAUSE_66 = 5066;//ESM cause 66 Requested apn not supported in current Rat and Plmn combination
	public static final int PDN_REJECT_CAUSE_81 = 5081;//ESM cause 81 Invalid PTI value
	public static final int PDN_REJECT_CAUSE_95 = 5095;//ESM cause 95 Semantically incorrect message
	public static final int PDN_REJECT_CAUSE_96 = 5096;//ESM cause 96 Invalid mandatory information
	public static final int PDN_REJECT_CAUSE_97 = 5097;//ESM cause 97 Message type non-existent or not implemented
	public static final int PDN_REJECT_CAUSE_98 = 5098;//ESM cause 98 Message type not compatible with the protocol state
	public static final int PDN_REJECT_CAUSE_99 = 5099;//ESM cause 99 Information element non-existent or not implemented
	public static final int PDN_REJECT_CAUSE_100 = 5100;//ESM cause 100 Conditional IE error
	public static final int PDN_REJECT_CAUSE_101 = 5101;//ESM cause 101 Message not compatible with the protocol state
	public static final int PDN_REJECT_CAUSE_111 = 5111;//ESM cause 111 Protocol error, unspecified
	public static final int PDN_REJECT_CAUSE_112 = 5112;//ESM cause 112 APN restriction value incompatible with active EPS bearer context
	public static final int PDN_REJECT_CAUSE_113 = 5113;//ESM cause 113 Multiple accesses to a PDN connection not allowed

	/**
	 * Keyed by the int code, so every code in this class must be distinct; a second put with the
	 * same key replaces the first text with no error. The map is written only by the static block
	 * below, which runs once during class initialization, and getRejectCause only reads it
	 * afterwards.
	 */
	private static HashMap<Integer, String> RejectCodeInfo = new HashMap<>();
	static {
		//Sim card
		RejectCodeInfo.put(RET_SIM_READY, "Sim ready");
		// 1302 here and 1001 below both describe a missing card with different texts, so compare
		// codes rather than the returned strings.
		RejectCodeInfo.put(RET_SIM_NOT_INSERTED, "Sim not insert");
		RejectCodeInfo.put(RET_SIM_FAILURE, "Sim failure");
		RejectCodeInfo.put(RET_SIM_PIN_REQUIRED, "Sim pin required");
		RejectCodeInfo.put(RET_SIM_PUK_REQUIRED, "Sim puk required");
		RejectCodeInfo.put(RET_SIM_ERR0R,"Sim error");
		//ril state
		RejectCodeInfo.put(RET_SIM_STATE_UNKNOWN, "SIM Card unknown");
		RejectCodeInfo.put(RET_SIM_STATE_ABSENT, "No SIM card");
		RejectCodeInfo.put(RET_SIM_STATE_PIN_REQUIRED, "SIM PIN required");
		RejectCodeInfo.put(RET_SIM_STATE_PUK_REQUIRED, "SIM PUK required");
		RejectCodeInfo.put(RET_SIM_STATE_NETWORK_LOCKED, "network PIN required");
		RejectCodeInfo.put(RET_SIM_STATE_READY, "SIM card Ready");
		RejectCodeInfo.put(RET_SIM_STATE_NOT_READY, "SIM Card NOT READY");
		RejectCodeInfo.put(RET_SIM_STATE_PERM_DISABLED, "SIM Card Error, permanently disabled");
		RejectCodeInfo.put(RET_SIM_STATE_CARD_IO_ERROR, "SIM Card Error, present but faulty");
		RejectCodeInfo.put(RET_SIM_STATE_CARD_RESTRICTED, "SIM Card restricted, present but not usable due to carrier restrictions.");
		RejectCodeInfo.put(RET_SIM_STATE_PRESENT,"SIM Card is present");
		//Network & RF
		RejectCodeInfo.put(RET_COPS_NO_NETWORK,"No network");
		RejectCodeInfo.put(RET_COPS_NETWORK_NOT_ALLOWED,"Network not allowed");
		RejectCodeInfo.put(RET_COPS_READY,"COPS Ready");
		RejectCodeInfo.put(RET_COPS_ERROR,"COPS Error");
		//RF
		RejectCodeInfo.put(RET_RF_NOT_OPEN,"RF not open");
		RejectCodeInfo.put(RET_RF_READY,"RF ready");
		RejectCodeInfo.put(RET_RF_TX_DISABLED_ONLY,"RF TX disabled only");
		RejectCodeInfo.put(RET_RF_RX_DISABLED_ONLY,"RF RX disabled only");
		RejectCodeInfo.put(RET_RF_TX_AND_RX_DISABLED,"RF TX and RX disabled");
		RejectCodeInfo.put(RET_RF_FTM_MODE,"RF FTM mode");
		RejectCodeInfo.put(RET_RF_ABNORMAL,"RF abnormal");
		RejectCodeInfo.put(RET_RF_ERROR,"RF Error");
		//Reg reject
		RejectCodeInfo.put(REG_REJECT_CAUSE_2,"IMSI unknown in HSS");
		RejectCodeInfo.put(REG_REJECT_CAUSE_3,"Illegal UE");
		RejectCodeInfo.put(REG_REJECT_CAUSE_4,"IMSI Unknown in VLR");
		RejectCodeInfo.put(REG_REJECT_CAUSE_5,"IMEI not accepted");
		RejectCodeInfo.put(REG_REJECT_CAUSE_6,"Illegal ME");
		RejectCodeInfo.put(REG_REJECT_CAUSE_7,"EPS services not allowed");
		RejectCodeInfo.put(REG_REJECT_CAUSE_8,"EPS services and non-EPS services not allowed");
		RejectCodeInfo.put(REG_REJECT_CAUSE_9,"UE identity cannot be derived by the network");
		RejectCodeInfo.put(REG_REJECT_CAUSE_10,"Implicitly detached");
		RejectCodeInfo.put(REG_REJECT_CAUSE_11,"PLMN not allowed");
		RejectCodeInfo.put(REG_REJECT_CAUSE_12,"Tracking Area not allowed");
		RejectCodeInfo.put(REG_REJECT_CAUSE_13,"Roaming not allowed in this tracking area");
		RejectCodeInfo.put(REG_REJECT_CAUSE_14,"EPS services not allowed in this PLMN");
		RejectCodeInfo.put(REG_REJECT_CAUSE_15,"No suitable Cells in tracking area");
		RejectCodeInfo.put(REG_REJECT_CAUSE_16,"MSC temporarily not reachable");
		RejectCodeInfo.put(REG_REJECT_CAUSE_17,"Network failure");
		RejectCodeInfo.put(REG_REJECT_CAUSE_18,"CS domain not available");
		RejectCodeInfo.put(REG_REJECT_CAUSE_19,"ESM failure");
		RejectCodeInfo.put(REG_REJECT_CAUSE_20,"MAC failure");
		RejectCodeInfo.put(REG_REJECT_CAUSE_21,"Synch failure");
		RejectCodeInfo.put(REG_REJECT_CAUSE_22,"Congestion");
		RejectCodeInfo.put(REG_REJECT_CAUSE_23,"UE security capabilities mismatch");
		RejectCodeInfo.put(REG_REJECT_CAUSE_24,"Security mode rejected, unspecified");
		RejectCodeInfo.put(REG_REJECT_CAUSE_25,"Not authorized for this CSG");
		RejectCodeInfo.put(REG_REJECT_CAUSE_26,"Non-EPS authentication unacceptable");
		RejectCodeInfo.put(REG_REJECT_CAUSE_31,"Protocol error, unspecified");
		RejectCodeInfo.put(REG_REJECT_CAUSE_32,"Service Option Not Supported");
		RejectCodeInfo.put(REG_REJECT_CAUSE_33,"Requested Service Option Not Subscribed");
		RejectCodeInfo.put(REG_REJECT_CAUSE_34,"Service Option Temporarily Out of Order");
		RejectCodeInfo.put(REG_REJECT_CAUSE_35,"Requested service option not authorized in this PLMN");
		RejectCodeInfo.put(REG_REJECT_CAUSE_39,"CS service temporarily not available");
		RejectCodeInfo.put(REG_REJECT_CAUSE_40,"No EPS bearer context activated");
		// 4031, 4042, 4078, 4111 and 5111 all map to this same text, and 4095-4101 share their
		// texts with 5095-5101, so the returned string alone cannot tell these causes apart; keep
		// the int when the exact cause matters.
		RejectCodeInfo.put(REG_REJECT_CAUSE_42,"Protocol error, unspecified");
		RejectCodeInfo.put(REG_REJECT_CAUSE_48,"Retry Upon Entry Into A New Cell");
		RejectCodeInfo.put(REG_REJECT_CAUSE_78,"Protocol error, unspecified");
		RejectCodeInfo.put(REG_REJECT_CAUSE_95,"Semantically incorrect message");
		RejectCodeInfo.put(REG_REJECT_CAUSE_96,"Invalid mandatory information");
		RejectCodeInfo.put(REG_REJECT_CAUSE_97,"Message type non-existent or not implemented");
		RejectCodeInfo.put(REG_REJECT_CAUSE_98,"Message type not compatible with the protocol state");
		RejectCodeInfo.put(REG_REJECT_CAUSE_99,"Information element non-existent or not implemented");
		RejectCodeInfo.put(REG_REJECT_CAUSE_100,"Conditional IE error");
		RejectCodeInfo.put(REG_REJECT_CAUSE_101,"Message not compatible with the protocol state");
		RejectCodeInfo.put(REG_REJECT_CAUSE_111,"Protocol error, unspecified");
		//Pdn reject
		RejectCodeInfo.put(PDN_REJECT_CAUSE_8,"Operator determined barring");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_24,"MBMS bearer capabilities insufficient for the service");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_25,"LLC or SNDCP failure(A/Gb mode only)");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_26,"Insufficient resources");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_27,"Missing or unknown APN");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_28,"Unknown PDN type");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_29,"User authentication failed");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_30,"Request rejected by Serving GW or PDN GW");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_31,"Request rejected, unspecified");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_32,"Service option not supported");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_33,"Requested service option not subscribed");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_34,"Service option temporarily out of order");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_35,"PTI already in use");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_36,"Regular deactivation");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_37,"EPS QoS not accepted");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_38,"Network failure");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_39,"Reactivation requested");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_40,"Feature not supported");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_41,"Semantic error in the TFT operation");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_42,"Syntactical error in the TFT operation");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_43,"Invalid EPS bearer identity");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_44,"Semantic error in packet filter(s)");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_45,"Syntactical error in packet filter(s)");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_46,"PDP context without TFT already activated");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_47,"PTI mismatch. Multicast group membership time-out");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_48,"Request rejected, BCM violation");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_49,"Last PDN disconnection not allowed");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_50,"PDN type IPv4 only allowed");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_51,"PDN type IPv6 only allowed");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_52,"Single address bearers only allowed");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_53,"ESM information not received");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_54,"PDN connection does not exist");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_55,"Multiple PDN connections for a given APN not allowed");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_56,"Collision with network initiated request");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_57,"PDN type IPv4v6 only allowed");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_58,"PDN type non IP only allowed");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_59,"Unsupported QCI value");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_60,"Bearer handling not supported");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_61,"PDN type Ethernet only allowed");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_65,"Maximum number of EPS bearers reached");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_66,"Requested APN not supported in current RAT and PLMN combination");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_81,"Invalid PTI value");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_95,"Semantically incorrect message");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_96,"Invalid mandatory information");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_97,"Message type non-existent or not implemented");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_98,"Message type not compatible with the protocol state");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_99,"Information element non-existent or not implemented");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_100,"Conditional IE error");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_101,"Message not compatible with the protocol state");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_111,"Protocol error, unspecified");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_112,"APN restriction value incompatible with active EPS bearer context");
		RejectCodeInfo.put(PDN_REJECT_CAUSE_113,"Multiple accesses to a PDN connection not allowed");
	}

	/**
	 * Never returns null or an empty string. A code with no entry comes back as "Unknown
	 * error(<code>)": 1010 gives "Unknown error(1010)" because no constant uses 1010, and
	 * RET_STATUS_FAILURE gives "Unknown error(-1)".
	 */
	public static String getRejectCause(int csCode) {

		String errstr = RejectCodeInfo.get(csCode);
		// TextUtils.isEmpty is true both for a missing key, where get returns null, and for an
		// entry stored as an empty string, so either one falls back to the formatted text.
		if (TextUtils.isEmpty(errstr)) {
			errstr = String.format("Unknown error(%d)",csCode);
		}

		return errstr;
	}

}
