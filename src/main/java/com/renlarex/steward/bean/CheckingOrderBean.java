/*
 * Holds four string fields of one order row, each read and written by a plain getter and setter
 * with no checks, so null or any text passes through unchanged.
 */
package com.renlarex.steward.bean;

public class CheckingOrderBean {
    /*
                 id	'用户id',
	housername	'小区名',
	shopsname	'商铺名称',
	placetime	'下单时间',
*/
    private String id;
    private String housername;
    private String shopsname;
    /**
     * placetime is plain text, so sorting or comparing orders by time needs parsing first.
     */
    private String placetime;

    public String getPlacetime() {
        return placetime;
    }

    public void setPlacetime(String placetime) {
        this.placetime = placetime;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHousername() {
        return housername;
    }

    public void setHousername(String housername) {
        this.housername = housername;
    }

    public String getShopsname() {
        return shopsname;
    }

    public void setShopsname(String shopsname) {
        this.shopsname = shopsname;
    }
}
