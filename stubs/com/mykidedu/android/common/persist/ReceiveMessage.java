// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.persist;

/** The push payload JSON: {oi, op, data:{noticetype}, disp, head, msg, ot, pt}. */
public class ReceiveMessage {
	private String oi;
	private String op;
	private Data data;
	private int disp;
	private String head;
	private String msg;
	private int ot;
	private int pt;

	public static class Data {
		private int noticetype;

		public int getNoticetype() {
			return noticetype;
		}
	}

	public String getOi() {
		return oi;
	}

	public String getOp() {
		return op;
	}

	public Data getData() {
		return data;
	}

	public int getDisp() {
		return disp;
	}

	public String getHead() {
		return head;
	}

	public String getMsg() {
		return msg;
	}

	public int getOt() {
		return ot;
	}

	public int getPt() {
		return pt;
	}
}
