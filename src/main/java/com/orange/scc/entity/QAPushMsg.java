/*
 * Bundles a question, an answer and two type strings for a Q&A push. Both entities are held by
 * reference and may be null.
 */
package com.orange.scc.entity;

/**
 * 问答推送的内容。types 为 "qa"，qaType 为 "reply" 回复 / "append" 追问。
 */
public class QAPushMsg {
	private QuestionEntity question;
	private AnswerEntity answer;
	private String types;
	/**
	 * Stored as given and not checked. The push tests send "answer" as well as "reply", so values
	 * beyond the two documented ones occur.
	 */
	private String qaType;

	public QuestionEntity getQuestion() {
		return question;
	}
	public void setQuestion(QuestionEntity question) {
		this.question = question;
	}
	public AnswerEntity getAnswer() {
		return answer;
	}
	public void setAnswer(AnswerEntity answer) {
		this.answer = answer;
	}
	public String getTypes() {
		return types;
	}
	public void setTypes(String types) {
		this.types = types;
	}
	public String getQaType() {
		return qaType;
	}
	public void setQaType(String qaType) {
		this.qaType = qaType;
	}
}
