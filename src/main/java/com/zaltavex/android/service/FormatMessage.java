/*
 * Flattens stored records into display maps. Each record's gson text is parsed as FormData, and
 * every section in it becomes one map from field text to field value, all appended in record order
 * to a single list.
 */
package com.zaltavex.android.service;

import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.model.FieldData;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.model.SectionData;
import com.zaltavex.android.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatMessage
{
    public List<Map<String, String>> formatMessage(List<IhealthData> datas)
    {
        List<Map<String,String>> infolist=new ArrayList<Map<String,String>>();
        
        // A null list throws at size(); an empty one simply returns the empty list.
        int length = datas.size();
        if(length > 0){
            for (int i = 0; i < length; i++) 
            {
                FormData formData = JsonUtils.fromJson(datas.get(i).getGson(), FormData.class);
                int size=formData.getSections().size();
                for(int j=0;j<size;j++){
                    Map<String,String> map=new HashMap<String,String>();
                    int len = formData.getSections().get(j).getFields().size();
                    for(int l=0;l<len;l++){
                        // Within one section, a repeated field text keeps the later value, because
                        // HashMap.put replaces the earlier entry.
                        map.put(formData.getSections().get(j).getFields().get(l).getText(), formData.getSections().get(j).getFields().get(l).getValue());
                    }
                    infolist.add(map);
                }

            }
            return infolist;
        }else{
            return infolist;
        }
        
        
    }
}
