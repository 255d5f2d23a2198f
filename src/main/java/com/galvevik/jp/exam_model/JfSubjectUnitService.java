/*
 * Chapter rows whose car_type equals the stored "User_car_type" string and whose subject_type is
 * in the caller's comma-separated list, for example "1,4".
 */
package com.galvevik.jp.exam_model;

import android.content.Context;

import com.galvevik.jp.util.SPUtil;

import java.util.ArrayList;
import java.util.Map;

public class JfSubjectUnitService extends CommonEntryDao {


    public ArrayList<Map<String, Object>> getchapterEntryList(Context context,String subject_types) {
        return super.getEntryList(context, "car_type="+SPUtil.getString(context,"User_car_type")+" and  subject_type in("+subject_types+")");
    }
}
