/*
 * Checks PinyinUtils.getPingYin. It turns Chinese characters into lower-case pinyin and keeps
 * Latin letters and spaces, lowered. Comparing its output therefore sorts names in pinyin order.
 */
package com.belriria.gpsmanager.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The address book's order: names sorted by their pinyin, Latin letters in the same case. */
public class PinyinUtilsTest {
    @Test
    public void namesSortByTheirPinyin() {
        assertEquals("zhangsan", PinyinUtils.getPingYin("张三"));
        assertEquals("tom li", PinyinUtils.getPingYin("Tom 李"));
        List<String> names = new ArrayList<>(Arrays.asList("赵六", "张三", "王经理", "李四"));
        // Sorting by the converted strings orders them li, wang, zhang, zhao.
        names.sort((a, b) -> PinyinUtils.getPingYin(a).compareTo(PinyinUtils.getPingYin(b)));
        assertEquals(Arrays.asList("李四", "王经理", "张三", "赵六"), names);
    }
}
