/*
 * Groups fragment indexes, Intent extra keys, a launch-source tag, user state codes and mark
 * levels as implicitly public static final interface constants.
 */
package com.calbedor.dealers.data;

public interface SystemConstant {
	interface FrgtID{
		/**
		 * RecentFragment and SubRecentFragment both equal 0, and VipFragment and SubOrderFragment
		 * both equal 1. The value alone cannot tell each pair apart, and both members of a pair
		 * cannot be case labels in the same switch.
		 */
		int RecentFragment = 0;
		int SubRecentFragment = 0;
		int VipFragment = 1;
		int SubOrderFragment = 1;
		int CalendarFragment = 2;
		int SettingFragment = 3;
	}
	interface IntentKey{
		/**
		 * Several key strings differ from their field names, such as the leading underscore on
		 * From or SalesName mapping to "DealerName". Both sender and receiver must use these
		 * constants rather than literal names.
		 */
		String From = "_From";
		String Followup = "Followup";
		String Customer = "_Customer";
		String Schedule = "_Schedule";
		String Remind = "Remind";
		String Day = "Day";
		String Dealer = "Dealer";
		String SalesName = "DealerName";
		String SalesPhone = "DealerPhone";
		String SalesPwd = "DealerPwd";
		String CustomerEvaluation = "CustomerEvaluation";
		String CustomerFromInvoice = "CustomerFromInvoice";
		String CustomerNoteName = "CustomerNoteName";
		String CustomerID = "CustomerID";
		String CustomerName = "CustomerName";
		String CustomerSex = "CustomerSex";
		String CustomerLevel = "CustomerLevel";
		String CustomerForecastLevel = "CustomerForecastLevel";
		String CustomerRemark = "CustomerRemark";
		String CustomerSate = "CustomerSate";
		String CustomerPhone = "CustomerPhone";
		String Year = "Year";
		String Month = "Month";
		String InvoiceModifyFlag = "InvoiceModifyFlag";
		String DealerID = "DealerID";
		String IsPending = "IsPending";
		String NoticeId = "NoticeId";
		String PhoneAttribute = "PhoneAttribute";
		String QrCodeFromFollowup = "QrCodeFromFollowup";
	}
	interface From{
		String Alarm = "Alarm";
	}
	/**
	 * USER STATE
	 */
	interface State{
		int State_Ing = 1;
		int State_Cj = 2;
		int State_Zb = 3;
		int State_Dd = 4;
	}
	/**
	 * MARK LEVEL
	 */
	interface MarkLevel{
		int J=0;
		int H=1;
		int A=2;
		int B=3;
		int C=4;
	}
}
