package com.dalvifen.jkcz.ui.ui;

public class Record {
	
	/**
	 * Gives 10 at either screen edge, falling by one for each tenth of a quarter width inward, and 1
	 * in the middle half. For example, length 1000 gives x = 30 → 9 and x = 980 → 10.
	 */
	public  int getDegrees(float x,float length)
	{
//		当前手指X坐标
		float x1 = x;
//		把屏幕从左至右分为4份
		float a = (length/4);
		float b = 3.0f*length/4;
		if(x1 < (a/10.0f)){return 10;}
		if(x1 < (a/5.0f)){return 9;}
		if(x1 < (3.0f*a/10.0f)){return 8;}
		if(x1 < (2.0f*a/5.0f)){return 7;}
		if(x1 < (5.0f*a/10.0f)){return 6;}
		if(x1 < (3.0f*a/5.0f)){return 5;}
		if(x1 < (7.0f*a/10.0f)){return 4;}
		if(x1 < (4.0f*a/5.0f)){return 3;}
		if(x1 < (9.0f*a/10.0f)){return 2;}
		if(x1 < (a)){return 1;}
		if((x1-b) > (9.0f*a/10.0f)){return 10;}
		if((x1-b) > (4.0f*a/5.0f)){return 9;}
		if((x1-b) > (7.0f*a/10.0f)){return 8;}
		if((x1-b) > (3.0f*a/5.0f)){return 7;}
		if((x1-b) > (5.0f*a/10.0f)){return 6;}
		if((x1-b) > (2.0f*a/5.0f)){return 5;}
		if((x1-b) > (3.0f*a/10.0f)){return 4;}
		if((x1-b) > (a/5.0f)){return 3;}
		if((x1-b) > (a/10.0f)){return 2;}
		return 1;
	}

}
