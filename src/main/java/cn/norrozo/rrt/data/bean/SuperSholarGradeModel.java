/*
 * Grade entry; SuperSholarGradeResult lists sections, and each SuperSholarSectionModel holds its
 * id, name and the Grade list of these entries.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class SuperSholarGradeModel {
	public int GradeId;
	public String Name;
	public String Remark;
	
	public class SuperSholarGradeResult{
		public int status;
		public int total;
		public List<SuperSholarSectionModel> list;
	}
	
	public class SuperSholarSectionModel{
		public String Section;
		public int SectionId;
		public List<SuperSholarGradeModel> Grade;
	}
}
