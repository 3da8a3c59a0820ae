/*
 * Lists 17 medical specialty categories as Chinese labels, in a fixed order ending with the
 * catch-all 其他.
 */
package com.valrerix.medicalfigure.tool;

public class MajorArr {

	   public final static String []  majorss = {"内科",
		        "外科",
		        "骨科",
		        "肿瘤科",   
		        "妇产科",
		        "儿科",
		        "眼科",
		        "耳鼻喉科",
		        "口腔科",
		        "皮肤性病科",   
		        "影像科",   
		        "检验科", 
		        "病理科",
		         "法医科",   
		        "医学生物学",   
		        "医学趣图",
		        "其他"};
}
