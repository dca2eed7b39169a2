/*
 * Response whose data holds a list of comment entries and a Total kept as a string.
 */
package com.galrirel.haoapp.bean;

import com.galrirel.haoapp.protocol.ResponseResult;

import java.util.List;

public class EvaluationResult extends ResponseResult{
	private static final long serialVersionUID = -8382727451935210177L;
	public Evaluation data;
	
	public class Evaluation {
		public List<EvaluationContents> Content;
		public String Total;
	}
	
	public static class EvaluationContents{
		public String comment_id;
		public String shops_id;
		public String order_id;
		public String user_id;
		public String content;
		public String mobile;
		/**
		 * The only numeric field; every id stays a string.
		 */
		public long createtime;
		
	}
	
}
