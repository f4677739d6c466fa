/*
 * Keeps byte arrays in memory keyed by URL through one lazily created instance, capping their
 * summed length at 20 MiB (20,971,520 bytes). Each new key is appended to a FIFO queue, and after
 * every write the oldest keys are evicted until the total fits again.
 */
package com.solmetec.apps.dj99.util.cache;

import com.solmetec.apps.dj99.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class MemoryCache {
    private static MemoryCache _ins;

    public static MemoryCache getIns(){
        if(_ins==null){
            _ins=new MemoryCache();
        }
        return _ins;
    }

    private static long MaxSize=20*1024*1024;//20M
    private static long SumSize=0;
    private Queue<String> _queue=new LinkedList<String>();
    private HashMap<String,byte[]> _dic=new HashMap<String, byte[]>();

    /**
     * 获取文件
     * @param url
     * @return
     */
    public byte[] getCache(String url){
        if(StringUtils.isNullOrEmpty(url))return null;
        return _dic.get(url);
    }

    /**
     * 储存文件
     * @param url
     * @param data
     */
    public void updateCache(String url,byte[] data){
        if(data==null||StringUtils.isNullOrEmpty(url))return;
        // A replaced key keeps its original queue position, so eviction follows first insertion
        // rather than the latest update.
        byte[] oldValue=_dic.remove(url);
        if(oldValue!=null){
            SumSize-=oldValue.length;
        }else{
            //记录插入顺序，用于淘汰最早的缓存
            _queue.offer(url);
        }
        _dic.put(url,data);
        SumSize+=data.length;
        cleanCache();
    }

    /**
     * Example: holding A (12 MiB) then B (6 MiB), adding C (5 MiB) makes 23 MiB, so A is polled
     * and dropped, leaving 11 MiB; an entry larger than the cap evicts itself.
     */
    private void cleanCache(){
        //超过最大值，开始删除文件
        while(SumSize>MaxSize){
            //判断启示条件
            if(_queue.isEmpty()||_dic.isEmpty()){
                reset();
                return;
            }
            //获得超出的URL
            String key=_queue.poll();
            //判断启示条件
            if(StringUtils.isNullOrEmpty(key)){
                reset();
                return;
            }

            //删除字节
            byte[] value=_dic.remove(key);
            if(value!=null){
                SumSize-=value.length;
            }
        }
    }

    private void reset(){
        _dic.clear();
        _queue.clear();
        SumSize=0;
    }

    private MemoryCache() {}
}
