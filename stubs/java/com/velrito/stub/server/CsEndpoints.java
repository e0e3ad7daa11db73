/*
 * Stand-in for the game's customer-service endpoints (questions, their answers, replies and
 * grades), served by GameServerStub. It stands in for the game's servers and is not a rebuild of
 * them. Answers are JSONP text cb({...}) (the callback parameter names another callback), except
 * the grade, which is JSON.
 *
 * - js_questionMobile (type 17): keeps the question (its content marked "[type]" in front, as the
 *   client strips it) with a staff acknowledgement as its first answer; 4900; 1010 an unknown
 *   userid; 4901 an empty title or content.
 * - js_getQuestionListMobile (type 15): the user's questions, newest first, page pageid of size
 *   pagesize; 4900 with total (questions), totalRecords (pages, as the client compares it with the
 *   page number) and info; 4901 no userid.
 * - js_getQuestionMobile (type 16): 4900 with uname, content, ctime, totalRecord and answerList
 *   (type "0" staff or "1" user, uname, content, ctime); js_answerMobile (type 18) adds the user's
 *   reply, 4900; js_mobile_givemark (type 19) keeps the mark, 4900. For these: 4902 no such
 *   question, 1010 the question is another user's, 4901 an empty reply or a mark that is no number.
 */
package com.velrito.stub.server;

import static com.velrito.stub.server.GameServerStub.json;
import static com.velrito.stub.server.GameServerStub.jsonp;
import static com.velrito.stub.server.GameServerStub.raw;

import com.velrito.stub.server.GameServerStub.Answer;
import com.velrito.stub.server.GameServerStub.Question;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class CsEndpoints {

	private CsEndpoints() {
	}

	static void register() {
		GameServerStub.register("js_questionMobile", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				String userid = p.getOrDefault("userid", "");
				String title = p.getOrDefault("title", "");
				String content = p.getOrDefault("content", "");
				if (!GameServerStub.byId.containsKey(userid)) {
					return jsonp(p.get("callback"), json("code", 1010));
				}
				if (title.isEmpty() || content.isEmpty()) {
					return jsonp(p.get("callback"), json("code", 4901));
				}
				Question q = new Question();
				q.id = Integer.parseInt(GameServerStub.nextId());
				q.userid = userid;
				q.gamename = p.getOrDefault("gname", "");
				q.uname = p.getOrDefault("grole", "").isEmpty() ? userid : p.get("grole");
				q.type = p.getOrDefault("type", "");
				q.title = title;
				q.content = "[" + q.type + "]" + content;
				q.time = now();
				q.answers.add(answer("0", "Customer service", "Thank you, we have received your question and will answer soon."));
				GameServerStub.questions.add(q);
				return jsonp(p.get("callback"), json("code", 4900));
			}
		});
		GameServerStub.register("js_getQuestionListMobile", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				String userid = p.getOrDefault("userid", "");
				if (userid.isEmpty()) {
					return jsonp(p.get("callback"), json("code", 4901));
				}
				List<Question> mine = new ArrayList<Question>();
				synchronized (GameServerStub.questions) {
					for (Question q : GameServerStub.questions) {
						if (q.userid.equals(userid)) {
							mine.add(0, q);
						}
					}
				}
				int page = Math.max(1, number(p.get("pageid"), 1));
				int size = Math.max(1, number(p.get("pagesize"), 10));
				List<String> info = new ArrayList<String>();
				for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
					Question q = mine.get(i);
					String edtime = "";
					int isanswer = 0;
					synchronized (q.answers) {
						for (Answer a : q.answers) {
							if ("0".equals(a.type)) {
								isanswer = 1;
								edtime = a.ctime;
							}
						}
					}
					info.add(json("id", q.id, "gamename", q.gamename, "isanswer", isanswer, "mark", q.mark,
							"time", q.time, "edtime", edtime, "title", q.title));
				}
				return jsonp(p.get("callback"), json("code", 4900, "total", mine.size(),
						"totalRecords", (mine.size() + size - 1) / size, "info", raw(GameServerStub.array(info))));
			}
		});
		GameServerStub.register("js_getQuestionMobile", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				Object found = find(p);
				if (found instanceof Integer) {
					return jsonp(p.get("callback"), json("code", found));
				}
				Question q = (Question) found;
				List<String> list = new ArrayList<String>();
				synchronized (q.answers) {
					for (Answer a : q.answers) {
						list.add(json("type", a.type, "uname", a.uname, "content", a.content, "ctime", a.ctime));
					}
				}
				return jsonp(p.get("callback"), json("code", 4900, "totalRecord", list.size(), "uname", q.uname,
						"content", q.content, "ctime", q.time, "answerList", raw(GameServerStub.array(list))));
			}
		});
		GameServerStub.register("js_answerMobile", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				Object found = find(p);
				if (found instanceof Integer) {
					return jsonp(p.get("callback"), json("code", found));
				}
				Question q = (Question) found;
				String content = p.getOrDefault("content", "");
				if (content.isEmpty()) {
					return jsonp(p.get("callback"), json("code", 4901));
				}
				q.answers.add(answer("1", q.uname, content));
				return jsonp(p.get("callback"), json("code", 4900));
			}
		});
		GameServerStub.register("js_mobile_givemark", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				Object found = find(p);
				if (found instanceof Integer) {
					return json("code", found);
				}
				int mark = number(p.get("mark"), -1);
				if (mark < 0) {
					return json("code", 4901);
				}
				((Question) found).mark = mark;
				return json("code", 4900);
			}
		});
	}

	/** The question gqid of the user userid, or the failure code (Integer). */
	private static Object find(Map<String, String> p) {
		int id = number(p.get("gqid"), -1);
		synchronized (GameServerStub.questions) {
			for (Question q : GameServerStub.questions) {
				if (q.id == id) {
					return q.userid.equals(p.get("userid")) ? q : (Object) 1010;
				}
			}
		}
		return 4902;
	}

	private static Answer answer(String type, String uname, String content) {
		Answer a = new Answer();
		a.type = type;
		a.uname = uname;
		a.content = content;
		a.ctime = now();
		return a;
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

}
