/*
 * Returns a new map in which each key of entries gets prefix put in front and values are kept;
 * entries itself is unchanged. Keys must be strings, or the cast fails. For example, prefix "a."
 * and key "b" give "a.b".
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PrefixedStore {
    Map entries=new HashMap();
    public Map withPrefix(String prefix){
        Map result=new HashMap();
        Iterator iter=entries.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry entry=(Map.Entry)iter.next();
            String key=prefix+(String)entry.getKey();
            result.put(key,entry.getValue());
        }
        return result;
    }
}
