/*
 * Holds one question-and-answer entry with its category, a string ID and an integer OrderNo, each
 * read and written directly. OrderNo reads 0 when not set. This class only stores the number and
 * does no ordering with it.
 */
package com.seldalia.pronet.network.model;

public class Faq{
	private String Answer;
	private String Category;
	private String Id;
	private int OrderNo;
	private String Question;

	public String getAnswer(){
		return Answer;
	}

	public void setAnswer(String Answer){
		this.Answer = Answer;
	}

	public String getCategory(){
		return Category;
	}

	public void setCategory(String Category){
		this.Category = Category;
	}

	public String getId(){
		return Id;
	}

	public void setId(String Id){
		this.Id = Id;
	}

	public int getOrderNo(){
		return OrderNo;
	}

	public void setOrderNo(int OrderNo){
		this.OrderNo = OrderNo;
	}

	public String getQuestion(){
		return Question;
	}

	public void setQuestion(String Question){
		this.Question = Question;
	}
}
