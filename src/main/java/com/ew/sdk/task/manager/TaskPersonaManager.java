/*
 * Decides whether a task should be hidden from the current user, and builds the user persona those
 * decisions compare against. The persona holds token-count maps, built from comma-separated values
 * in Constant, which initPersonaBean saves through TaskDataImpl and getPersona reads back.
 * filterTask runs its checks in a fixed order and returns true at the first one that rejects. The
 * checks are: condition, category, age, tag presence, tags, required tags, banned tags, keywords,
 * then the package include and exclude lists. A dimension missing from the persona usually lets
 * the task through, except for tag presence and required tags.
 */
package com.ew.sdk.task.manager;

import android.app.Application;
import android.text.TextUtils;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskPersonaBean;
import com.ew.sdk.task.bean.TaskTacticsBean;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.ConditionUtils;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskPersonaManager {


    /**
     * Created on the first getInstance call; it is public and non-final, so other code can also
     * replace it.
     */
    public static TaskPersonaManager instance;

    /**
     * 按逗号拆分，统计每个小写词出现的次数
     */
    private HashMap<String,Integer> parseCountMap(String value){
        // Counts each non-empty token in lowercase, e.g. "Sport,sport,News" gives {sport=2,
        // news=1}; it returns null only when the split list is null or empty, so a list holding
        // only empty tokens yields an empty map.
        ArrayList<String> arrayList = TaskTools.splitComma(value);
        if(arrayList != null && arrayList.size() >0){
            HashMap<String,Integer> hashMap = new HashMap<>(arrayList.size());
            for (String s:arrayList) {
                if(TextUtils.isEmpty(s)){
                    continue;
                }
                String lowerStr = s.toLowerCase();
                if(hashMap.containsKey(lowerStr)){
                    Integer count = hashMap.get(lowerStr);
                    hashMap.put(lowerStr, count+1);
                }else {
                    hashMap.put(lowerStr, 1);
                }

            }
            return hashMap;
        }
        return null;
    }

    /**
     *
     * 根据persona中的map与任务策略中的 existTags banTags category age keywords来比较
     *
     * @return true 过滤掉该任务
     */
    public boolean filterTask(TaskBean taskBean,TaskPersonaBean taskPersonaBean){
        // Missing input keeps the task rather than hiding it.
        if(taskBean == null || taskPersonaBean == null){
            return false;
        }
        TaskTacticsBean taskTactics = taskBean.getTaskTactics();
        if(taskTactics == null){
            return false;
        }
        //condition
        String condition = taskTactics.getCondition();
        if(!TextUtils.isEmpty(condition)){
            // The other three arguments are passed as null, so only the condition string itself is
            // evaluated; a non-empty condition that evaluates false rejects the task.
            if(!ConditionUtils.app(condition,null,null,null)){
                if(DLog.isDebug()){
                    DLog.d("filterTactics by condition,taskId:"+taskBean);
                }
                return true;
            }
        }

        //category
        if(noTokenInMap(taskPersonaBean.getCategoryMap(), taskTactics.getCategory())){
            if(DLog.isDebug()){
                DLog.d("TaskPersonaManagerfilterTactics by category, taskId:"+taskBean);
            }
            return true;
        }
        //age
        if(noTokenInMap(taskPersonaBean.getAgeMap(), taskTactics.getAge())){
            if(DLog.isDebug()){
                DLog.d("TaskPersonaManagerfilterTactics by age, taskId:"+taskBean);
            }
            return true;
        }
        HashMap<String, Integer> tagMap = taskPersonaBean.getTagMap();
        // Rejects when the task names tags but the persona has none. This check is needed because
        // noTokenInMap treats an empty map as a match, so without it such a task would pass. From
        // here on, either tagMap has entries or the task's tags are empty.
        if(!((tagMap != null && tagMap.size() > 0) || TextUtils.isEmpty(taskTactics.getTags()))){
            if(DLog.isDebug()){
                DLog.d("TaskPersonaManagerfilterTactics by persona msg is null,but tag not null，taskId:"+taskBean);
            }
            return true;
        }
        //tags
        if(noTokenInMap(tagMap, taskTactics.getTags())){
            if(DLog.isDebug()){
                DLog.d("TaskPersonaManagerfilterTactics by contain tag:"+taskBean);
            }
            return true;
        }
        // 需要存在的标签
        if(hasTokenMissingFrom(tagMap, taskTactics.getExistTags())){
            if(DLog.isDebug()){
                DLog.d("TaskPersonaManagerfilterTactics by exist tag,taskId:"+taskBean);
            }
            return true;

        }
        //屏蔽的标签
        if(hasAnyTokenIn(tagMap, taskTactics.getBanTags())){
            if(DLog.isDebug()){
                DLog.d("TaskPersonaManagerfilterTactics by ban tag,taskId:"+taskBean);
            }
            return true;
        }
        //关键词
        if(noTokenInMap(taskPersonaBean.getKeywordsMap(),taskTactics.getKeyWords())){
            if(DLog.isDebug()){
                DLog.d("TaskPersonaManagerfilterTactics by key words,taskId:"+taskBean);
            }
            return true;
        }
        //根据包名判断
        Application mApp = AppStart.mApp;
        // With no Application available, the package rules are skipped and the task is kept.
        if(mApp != null){
            String packageName = mApp.getPackageName();
            if(TextUtils.isEmpty(packageName)){
                return false;
            }
            //只给指定的包发送
            if(isExcludedByPkgNameIn(packageName, taskTactics)){
                if(DLog.isDebug()){
                    DLog.d("TaskPersonaManagerfilterTactics by pkgName_in, taskId:"+taskBean);
                }
                return true;
            }
            //除外包
            if(isBlockedByPkgNameOut(packageName, taskTactics)){
                if(DLog.isDebug()){
                    DLog.d("TaskPersonaManagerfilterTactics by pkgName_out, taskId:"+taskBean);
                }
                return true;
            }
        }
        return false;
    }

    private boolean isBlockedByPkgNameOut(String pkgName,TaskTacticsBean taskTacticsBean){
        // True when this app's package appears in the exclude list; matching is exact and
        // case-sensitive, e.g. "a.b,c.d" blocks "c.d" but not "C.d".
        String pkgnameOut = taskTacticsBean.getPkgnameOut();
        if(TextUtils.isEmpty(pkgnameOut)){
            return false;
        }
        ArrayList<String> arrayList = TaskTools.splitComma(pkgnameOut);
        return arrayList != null
                && arrayList.size() > 0
                && arrayList.contains(pkgName);
    }

    private boolean isExcludedByPkgNameIn(String pkgName,TaskTacticsBean taskTacticsBean){
        // A non-empty include list that lacks this package rejects the task, e.g. list "a.b,c.d"
        // with package "e.f" returns true.
        String pkgNameIn = taskTacticsBean.getPkgnameIn();
        if(TextUtils.isEmpty(pkgNameIn)){
            return false;
        }
        ArrayList<String> arrayList = TaskTools.splitComma(pkgNameIn);
        return arrayList != null
                && arrayList.size() > 0
                && !arrayList.contains(pkgName);
    }

    //map不为空且containValue中没有任何一个词在map中时返回 true（过滤掉）
    private boolean noTokenInMap(HashMap<String,Integer> map,String containValue){
        // An empty map or empty value returns false, so a persona without this dimension never
        // filters on it. Tokens are lowercased first, so value "Game,News" against keys {sport,
        // news} matches and returns false, while "Game,Music" returns true.
        if (map == null || map.size() <= 0) {
            return false;
        }
        if(TextUtils.isEmpty(containValue)){
            return false;
        }
        ArrayList<String> arrayList = splitToLowerList(containValue);
        if(arrayList != null && arrayList.size() >0){
            for (int i = 0, length = arrayList.size() ; i < length ; i++) {
                String token = arrayList.get(i);
                if(!TextUtils.isEmpty(token) && map.containsKey(token)){
                    return false;
                }
            }
        }else {
            // A value made only of commas splits into no tokens and keeps the task.
            return false;
        }
        return true;
    }

    private ArrayList<String> splitToLowerList(String value){
        if(TextUtils.isEmpty(value)){
            return null;
        }
        // Uses String.split directly and does not trim, so " news" keeps its leading space and
        // will not match key "news". Trailing empty pieces are dropped, so "," yields an empty
        // list.
        String[] array = value.split(",");
        if(array.length>0){
            ArrayList<String> arrayList = new ArrayList<>(array.length);
            for (String str : array) {
                if(!TextUtils.isEmpty(str)){
                    arrayList.add(str.toLowerCase());
                }
            }
            return arrayList;
        }
        return null;
    }

    //arrays中有任一词不在map中（或map为空）时返回 true（过滤掉） 其中用，分割
    private boolean hasTokenMissingFrom(HashMap<String,Integer> map,String arrays){
        // With no required tags nothing is checked. With required tags but an empty persona map,
        // every task is rejected (the else branch below). Example: map {sport} with required tags
        // "sport,news" returns true because "news" is absent.
        if(TextUtils.isEmpty(arrays)){
            return false;
        }
        if(map != null && map.size() >0){
            ArrayList<String> arrayList = splitToLowerList(arrays);
            if(arrayList != null && arrayList.size() >0){
                for (int i = 0, length = arrayList.size() ; i < length ; i++) {
                    String token = arrayList.get(i);
                    if(!TextUtils.isEmpty(token) && !map.containsKey(token)){
                        return true;
                    }
                }
            }
        }else {
            // A task that requires tags is rejected when the persona has none to satisfy it.
            return true;
        }
        return false;
    }

    //map中是否包含array中的值 其中用，分割 只要有1个存在就屏蔽
    private boolean hasAnyTokenIn(HashMap<String,Integer> map,String arrays){
        // An empty persona map never triggers a ban, so users without tags see banned-tag tasks.
        // Example: ban "News" against keys {sport, news} returns true.
        if(TextUtils.isEmpty(arrays)){
            return false;
        }
        if(map != null && map.size() >0){
            ArrayList<String> arrayList = splitToLowerList(arrays);
            if(arrayList != null && arrayList.size() >0){
                for (int i = 0, length = arrayList.size() ; i < length ; i++) {
                    String token = arrayList.get(i);
                    if(!TextUtils.isEmpty(token) && map.containsKey(token)){
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public static TaskPersonaManager getInstance(){
        if(instance == null){
            instance = new TaskPersonaManager();
        }
        return instance;
    }

    public TaskPersonaBean getPersona(){
        // If the persona is missing while Constant.tags is set, a rebuild is requested and null is
        // still returned. If it exists but has no tags, a rebuild is requested and null is
        // returned explicitly, so the caller treats it as unavailable until a later call.
        TaskPersonaBean taskPersonaBean = TaskDataImpl.getInstance().queryTaskPersona();
        if(taskPersonaBean == null && !TextUtils.isEmpty(Constant.tags)){
            TaskHasManager.getInstance().initTaskPersona();
        }else if(taskPersonaBean != null){
            HashMap<String, Integer> tagMap = taskPersonaBean.getTagMap();

            if((tagMap == null || tagMap.size() <=0) && !TextUtils.isEmpty(Constant.tags)){
                TaskHasManager.getInstance().initTaskPersona();
                return null;
            }
        }
        return taskPersonaBean;
    }


    public void initPersonaBean(){
        // Tag, category and age maps come from parseCountMap on Constant.tagTask,
        // Constant.categoryTask and Constant.ages; keywords come from TaskTools.getKeywords. Any
        // of these maps may be null when the source string is empty.
        TaskPersonaBean personaBean = new TaskPersonaBean();
        personaBean.setSexMap();
        personaBean.setTagMap(parseCountMap(Constant.tagTask));

        if(DLog.isDebug()){
            DLog.d("task tag:"+Constant.tagTask);
        }

        personaBean.setCategoryMap(parseCountMap(Constant.categoryTask));

        if(DLog.isDebug()){
            DLog.d("task category:"+Constant.categoryTask);
        }
        personaBean.setAgeMap(parseCountMap(Constant.ages));

        personaBean.setKeywordsMap(TaskTools.getKeywords(AppStart.mApp));
        // getPersona later reads the persona back through this same TaskDataImpl store.
        TaskDataImpl.getInstance().saveTaskPersonaBean(personaBean);
    }


}
