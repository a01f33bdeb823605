/*
 * Defines the status codes the perfmon servlet reports. toString renders each code as statusCode
 * and message elements, which PerfmonReportServlet inserts into its RESP template.
 */
package com.vmware.cis.services.common.perfmon;

public enum StatusCode {
	SCODE_INTERNAL_SERVER_ERROR(500,
			"Deprecated - This servlet which hosts the tagging performance report is disabled");

	private final int _value;
	private final String _description;
	private static final String STRING_REP =
			"  <statusCode>%1$d</statusCode>" + "  <message>%2$s</message>";

	StatusCode(int value, String description) {
		this._value = value;
		this._description = description;
	}

	public int value() {
		return _value;
	}

	@Override
	public String toString() {
		return String.format(STRING_REP, _value, _description);
	}
}
