/*
 * Keeps OpResult objects in insertion order and reads them, or one named value from one, by index;
 * an index past the end gives null or an empty string.
 */
package com.welberel.netpay.api;

import java.util.Vector;

public class OpResultSet {

    private Vector resultSet;

    public OpResultSet() {
        resultSet = new Vector(20);
    }

    public void addOpResult(OpResult res) {
        resultSet.add(res);
    }

    public int getOpresultNum() {
        return this.resultSet.size();

    }

    public OpResult getOpresult(int i) {
        // Rejects any index at or past the end, e.g. i = 3 when three results are held.
        if ((i + 1) > resultSet.size())
            return null;
        OpResult res = (OpResult) resultSet.elementAt(i);
        return res;
    }

    public String getResultValueByName(int index, String name) {

        if ((index + 1) > resultSet.size())
            return "";
        OpResult res = (OpResult) resultSet.elementAt(index);
        return res.getValueByName(name);
    }

    public void releaseAll() {

        resultSet.removeAllElements();
    }

}
