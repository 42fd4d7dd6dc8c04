/*
 * Static, so the value outlives both screens; GW_InfoActivity sends it as HJNM.
 */
package belviRel.util;

/**
 * Values handed between screens: the step chosen in Submit_One_Activity, read by the form that
 * opens Submit_Two_Activity next.
 */
public class publicClassAsService {

	public static String strChoicedStateNbbm = "";
}
