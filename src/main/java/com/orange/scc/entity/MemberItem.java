/*
 * Adds to MemberEntity the linked expert and shop records and three counts, for questions, answers
 * and agrees.
 */
package com.orange.scc.entity;

public class MemberItem extends MemberEntity{
    private static final long serialVersionUID = -4256018567814482010L;
    private ExpertEntity expert;
    private ShoperEntity shoper;
    /**
     * The counts are boxed and stay null until set. The setters take int, so once a count is set
     * it cannot go back to null, and unboxing a count that was never set throws a
     * NullPointerException.
     */
    private Integer questions;
    private Integer answers;
    private Integer agrees;
    
    
    
    public ExpertEntity getExpert() {
        return expert;
    }
    public void setExpert(ExpertEntity expert) {
        this.expert = expert;
    }
    public ShoperEntity getShoper() {
        return shoper;
    }
    public void setShoper(ShoperEntity shoper) {
        this.shoper = shoper;
    }
    public Integer getQuestions() {
        return questions;
    }
    public void setQuestions(int questions) {
        this.questions = questions;
    }
    public Integer getAnswers() {
        return answers;
    }
    public void setAnswers(int answers) {
        this.answers = answers;
    }
    public Integer getAgrees() {
        return agrees;
    }
    public void setAgrees(int agrees) {
        this.agrees = agrees;
    }
    
    
}
