/*
 * Holds a parsed order-status reply: a signature string, a time string and a nested Data with the
 * raw status, order code and end time. getStatus turns Data's status string into the Status enum
 * and yields UNKNOWN when Data is missing.
 */
package com.obrilor.video.entity;

/**
 * 订单状态
 * 
 */
public class FSOrderStatusEntity extends FSBaseEntity {
	public enum Status {
		PENDING("pending"), PAID("paid"), NOPAID("nopaid"), UNKNOWN("unknown");

		public String name;

		private Status(final String name) {
			this.name = name;
		}

		/**
		 * Scans the constants in declaration order and returns the first whose name equals the
		 * argument. If nothing matches, including a null argument, it returns UNKNOWN. For
		 * example, "paid" gives PAID and "Paid" gives UNKNOWN.
		 */
		public static Status find(final String name) {
			Status findStatus = Status.UNKNOWN;
			for (final Status status : Status.values()) {
				if (status.name.equals(name)) {
					findStatus = status;
					break;
				}
			}
			return findStatus;
		}
	}

	public static class Data {
		private String status;
        private String order_code;
        private String endtm;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

        public String getOrder_code() {
            return order_code;
        }

        public void setOrder_code(String order_code) {
            this.order_code = order_code;
        }

        public String getEndtm() {
            return endtm;
        }

        public void setEndtm(String endtm) {
            this.endtm = endtm;
        }
    }

	private static final long serialVersionUID = 4673777652078420301L;

	private String retsign;

	private String rettime;

	private Data data;

	public String getRetsign() {
		return retsign;
	}

	public void setRetsign(final String retsign) {
		this.retsign = retsign;
	}

	public String getRettime() {
		return rettime;
	}

	public void setRettime(final String rettime) {
		this.rettime = rettime;
	}

	public Data getData() {
		return data;
	}

	public void setData(final Data data) {
		this.data = data;
	}

	public Status getStatus() {
		// A null data gives UNKNOWN directly, so callers never have to check getData() first.
		return data == null ? Status.UNKNOWN : Status.find(data.getStatus());
	}

}
