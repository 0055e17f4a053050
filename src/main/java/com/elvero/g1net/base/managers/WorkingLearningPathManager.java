package com.elvero.g1net.base.managers;

import java.io.Serializable;
import java.util.HashMap;

/*
*   
*	this class manage any time there is a use of learning path 
*	that could be selected catagory, course, lesson (topic) etc
*	
*/

public class WorkingLearningPathManager implements Serializable {
	public int selectedCategoryIndex;
	public int selectedTopicIndex;
	public int selectedCourseIndex;
	public int selectedLessonIndex;
	
	public int selectedCourseId;
	public int selectedSectionId;
	public int selectedContentId;
	public String selectedLpid;
	
	public WorkingLearningPathManager() {
		initSelectedLearningPathIndexes();
	}
	
	/**
	 * Resets only the four indexes; the ids and selectedLpid keep their values.
	 */
	public void initSelectedLearningPathIndexes() {
		selectedCategoryIndex = 0;
		selectedTopicIndex = 0;
		selectedCourseIndex = 0;
		selectedLessonIndex = 0;
	}
	
	/**
	 * "courseId", "sectionId" and "id" must hold Integer values. A missing key throws
	 * NullPointerException on unboxing, and another type throws ClassCastException. Fields are set
	 * in order, so a failure leaves the earlier ones already updated.
	 */
	public void setSelectedData(HashMap content) {
		selectedCourseId = (Integer) content.get("courseId");
		selectedSectionId = (Integer) content.get("sectionId");
		selectedContentId = (Integer) content.get("id");
		selectedLpid = (String) content.get("lpid");
	}
}
