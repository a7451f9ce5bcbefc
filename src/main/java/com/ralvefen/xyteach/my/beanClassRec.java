package com.ralvefen.xyteach.my;

/**
 * Element type named by train_dateAdapter.refresh; the rows themselves are Gson maps.
 */
public class beanClassRec {
}
