/*
 * Handles the question screens: listing a user's questions page by page, loading one question's
 * thread, posting a follow-up and rating an answer. Listing, thread and follow-up are text
 * requests with codes 15, 16 and 18, which stringRequestHandle routes to their parsers. Rating is
 * a JSON request with code 19, handled by jsonRequestHandle. Each handler resets the map first,
 * and the parser then adds code and either data or a message assembled from string resources
 * looked up by name.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.BaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelritoCsCaseAtion extends BaseAction {

	private static final String TAG = "VelritoCsCaseAtion";
	
	public VelritoCsCaseAtion(Context context) {
		super(context);
	}

	/**
	 * Parses a page of questions from a text reply. The JSON is cut from the first { up to, but
	 * not including, the last ), and a } is appended. If either character is missing, or ) comes
	 * before {, substring throws and the generic catch only logs, which leaves the map empty.
	 */
	private void parseQuestionList(String response){
		VelritoLog.e("VelritoQuestionListAtion", response.toString());
		List<VelritoQuestionListEntity> list = new ArrayList<VelritoQuestionListEntity>();
		try {
			JSONObject object = new JSONObject(response.substring(response.indexOf("{"),response.lastIndexOf(")"))+"}");
			int code = object.getInt("code");
			map.put("code", code);
			// Only code 4900 reads total, totalRecords and info; getInt or getJSONArray throw on
			// any missing one, which lands in the JSONException branch.
			if (code == 4900) {
				int total = object.getInt("total");
				int totalRecords = object.getInt("totalRecords");
				
				JSONArray arr=object.getJSONArray("info");
				for(int i=0;i<arr.length();i++)
				{
					VelritoQuestionListEntity question=new VelritoQuestionListEntity();
					// Item fields use optInt and optString, so a missing field becomes 0 or an
					// empty string rather than an error.
					question.setId(arr.getJSONObject(i).optInt("id"));
					question.setGamename(arr.getJSONObject(i).optString("gamename"));
					question.setIsanswer(arr.getJSONObject(i).optInt("isanswer"));
					question.setMark(arr.getJSONObject(i).optInt("mark"));
					question.setTime(arr.getJSONObject(i).optString("time"));
					question.setAnswertime(arr.getJSONObject(i).optString("edtime"));
					question.setTitle(arr.getJSONObject(i).optString("title"));

					list.add(question);
				}
				
				map.put("qustionList", list);
				map.put("total", total);
				map.put("totalRecords", totalRecords);
			}else {
				// Any other code gets a message built from two resource strings with the code
				// appended.
				map.put("message", getString(context, "eff_cs_question_error")+ getString(context, "velrito_error_code") + code);
			}
			
		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException="+e.getLocalizedMessage());
			// The list built so far, possibly empty or partial, is still stored under qustionList;
			// code is also present if it was read before the failure.
			map.put("qustionList", list);
			
		} catch (Exception e) {
			VelritoLog.e(TAG, "Exception="+e.getLocalizedMessage());
		}
	}
	
	/**
	 * 通过getIdentifier方法获取资源文件中的字符串
	 * @param context
	 * @param name 字符串的key值
	 * @return 该key值所对应的字符串
	 */
	public  String getString(Context context, String name) {
		// getIdentifier returns 0 for an unknown name and getString then throws
		// Resources.NotFoundException, so every name passed must exist as a string resource in
		// this app's package.
		return context.getString(context.getResources().getIdentifier(name, "string",
				context.getPackageName()));
	}
	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {
		map = getEmptyMap();
		// Only request code 19, the rating call, is parsed; any other code leaves the map empty.
		switch (requestCode) {
		case 19:
			parseQuestionSolve(response);
			break;
		}
	}

	/**
	 * Builds one question's thread from a reply wrapped like the list reply. The question itself
	 * comes first, as type 1 from uname, content and ctime, followed by each answerList entry.
	 */
	public void parseQuestionDetail(String response){
		List<VelritoQuestionDetailEntity> list = new ArrayList<VelritoQuestionDetailEntity>();
		
		try {
			JSONObject object = new JSONObject(response.substring(response.indexOf("{"),response.lastIndexOf(")"))+"}");
			int code = object.getInt("code");
			switch (code) {
			case 4900:
				int totalRecord = object.getInt("totalRecord");
				String uname = object.getString("uname");
				String content = object.getString("content");
				String time = object.getString("ctime");
				//去掉内容开头的[...]标记
				if (content.startsWith("[")) {
					// Cuts through the first ], so [tag]hello becomes hello; with no ], indexOf
					// gives -1 and the whole content stays.
					content = content.substring(content.indexOf("]") + 1);
				}
				list.add(new VelritoQuestionDetailEntity(content, uname, "1", time));
				
				// answerList is read only for a positive totalRecord, so a zero count needs no
				// array in the reply.
				if (totalRecord > 0) {
					JSONArray detailArray = object.getJSONArray("answerList");
					int detailSize = detailArray.length();
					for (int i = 0; i < detailSize; i++) {
						JSONObject detailObj = detailArray.getJSONObject(i);
						VelritoQuestionDetailEntity answer= new VelritoQuestionDetailEntity(detailObj);
						// Type 1 answers take the question's uname; getType must be non-null
						// because equals is called on it.
						if (answer.getType().equals("1")) {
							answer.setUname(uname);
						}
						list.add(answer);
					}
				}
				
				// Reversal puts the question last: Q with answers A1 and A2 becomes A2, A1, Q.
				Collections.reverse(list);
				map.put("detailList", list);
				break;
			case 4901:
				map.put("message",  getString(context, "eff_cs_error") + getString(context, "velrito_error_code") + code);
				break;
				
			case 4902:
				map.put("message",  getString(context, "eff_cs_detail_no_find") + getString(context, "velrito_error_code") + code);
				break;
				
			case 1010:
				map.put("message",  getString(context, "eff_cs_response_name_error") + getString(context, "velrito_error_code") + code);
				break;
			}
			
			// code is stored after the switch, so codes other than 4900, 4901, 4902 and 1010 get
			// no message, and any parse failure leaves code out too.
			map.put("code", code);
		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException="+e.getLocalizedMessage());
		}catch (Exception e) {
			VelritoLog.e(TAG, "Exception="+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Reads the rating reply: 4900 gives the success text and any other code gives the failure
	 * text with the code. A reply without code only prints a stack trace and leaves the map empty.
	 */
	public void parseQuestionSolve(JSONObject response){
		try {
			int code = response.getInt("code");
			map.put("code", code);
			if (code == 4900) {
				map.put("message", getString(context, "eff_cs_mark_success"));
				
			}else {
				map.put("message", getString(context, "eff_cs_mark_fail") + getString(context, "velrito_error_code") + code);
			}
			
		} catch (JSONException e) {
		e.printStackTrace();
		}
	}
	
	/**
	 * Parses the follow-up reply with the same wrapper slicing. code is stored before the switch,
	 * so codes other than 4900, 4901, 4902 and 1010 get a code but no message.
	 */
	public void parseUserResponse(String response){
		try {
			JSONObject object = new JSONObject(response.substring(response.indexOf("{"),response.lastIndexOf(")"))+"}");
			int code = object.getInt("code");
			map.put("code", code);
			switch (code)
			{
			case 4900:
				map.put("message", getString(context, "eff_cs_response_success"));
				break;
			case 4901:
				map.put("message",  getString(context, "eff_cs_response_error") + getString(context, "velrito_error_code") + code);
				break;
				
			case 4902:
				map.put("message",  getString(context, "eff_cs_response_fail") + getString(context, "velrito_error_code") + code);
				break;

			case 1010:
				map.put("message",  getString(context, "eff_cs_response_name_error") + getString(context, "velrito_error_code") + code);
				break;
			}
			
		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException="+e.getLocalizedMessage());
		}catch (Exception e) {
			VelritoLog.e(TAG, "Exception="+e.getLocalizedMessage());
		}
	}
	
	@Override
	public void requestBefore() {

	}

	/**
	 * Network failures leave the map as it was; no failure code is set for any of this class's
	 * requests.
	 */
	@Override
	public void requestFailHandle(VolleyError result, int requestCode) {

	}

	/**
	 * 获取所有问题列表
	 * @param user 用户信息
	 * @param currentPage 页码
	 */
	public void requestAllQuestion(VelritoUser user,int currentPage){
		String url = "http://csapps.publisher.example/question/gameQuestion.do?method=js_getQuestionListMobile";
		Map<String, String> params = new HashMap<String, String>();
		// user must be non-null in all four request methods, since its login id is read without a
		// check.
		params.put("userid", user.getLoginId());
		params.put("pageid", currentPage+"");
		// Page size is fixed at 10, and currentPage is sent as given with no range check.
		params.put("pagesize", "10");
		getStringRequest(url, 15, null, params);
	}
	
	/**
	 * 请求问题详情
	 * @param user 用户信息
	 * @param qid 问题id
	 */
	public void requestQuestionDetail(VelritoUser user,int qid){
		String url = "http://csapps.publisher.example/question/gameQuestion.do?method=js_getQuestionMobile";
		Map<String, String> params = new HashMap<String, String>();
		params.put("gqid", qid+"");
		params.put("userid", user.getLoginId());
		getStringRequest(url, 16, null, params);
	}

	/**
	 * 用户追问
	 * @param user 用户信息
	 * @param qid 问题id
	 * @param content 追问内容
	 */
	public void userResponseQuestion(VelritoUser user,int qid,String content){
		String url = "http://csapps.publisher.example/question/gameQuestion.do?method=js_answerMobile";
		Map<String, String> params = new HashMap<String, String>();
		params.put("gqid", qid+"");
		params.put("userid", user.getLoginId());
		params.put("content", content);
		getStringRequest(url, 18, null, params);
	}
	
	/**
	 * 请求客服问题评论
	 * @param user 用户信息
	 * @param qid 问题id
	 * @param mark 评价
	 */
	public void requestGiveMark(VelritoUser user,int qid,int mark){
		String url = "http://csapps.publisher.example/question/gameQuestion.do?method=js_mobile_givemark";
		Map<String, String> params = new HashMap<String, String>();
		params.put("gqid", qid+"");
		params.put("userid", user.getLoginId());
		params.put("mark", mark+"");
		// This is the only JSON request here, so its reply reaches jsonRequestHandle with code 19
		// and is parsed without wrapper slicing.
		getJsonRequest(url, 19, null, params);
	}
	
	@Override
	public void stringRequestHandle(String response, int requestCode) {
		map = getEmptyMap();
		// Codes other than 15, 16 and 18 leave the map empty.
		switch (requestCode) {
		case 15:
			parseQuestionList(response);
			break;
			
		case 16:

			parseQuestionDetail(response);
			break;

		case 18:

			parseUserResponse(response);
			break;
		}
	}

}
