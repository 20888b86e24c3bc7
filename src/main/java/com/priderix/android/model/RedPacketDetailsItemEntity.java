/*
 * Plain record of one person's share of a red packet, with public fields plus getters and setters.
 * Unlike most sibling models here, it is not Serializable.
 */
package com.priderix.android.model;

public class RedPacketDetailsItemEntity  {

    /**
     * packet_id : 2
     * person_id : 20
     * money : 1.00
     * time : aa
     * is_max : 0
     */

    public int packet_id;
    public int person_id;
    /**
     * Amount is kept as text, such as "1.00", so no floating-point rounding happens here.
     */
    public String money;
    public String time;
    public int is_max;

    /**
     * This accessor pair is named red_packet_id but reads and writes the packet_id field.
     * Property-based mappers therefore see red_packet_id, while field-based ones see packet_id.
     */
    public int getRed_packet_id() {
        return packet_id;
    }

    public void setRed_packet_id(int red_packet_id) {
        this.packet_id = red_packet_id;
    }

    public int getPerson_id() {
        return person_id;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIs_max() {
        return is_max;
    }

    public void setIs_max(int is_max) {
        this.is_max = is_max;
    }

    /**
     * Lists all five fields, quoting money and time.
     */
    @Override
    public String toString() {
        return "RedPacketDetailsItemEntity{" +
                "packet_id=" + packet_id +
                ", person_id=" + person_id +
                ", money='" + money + '\'' +
                ", time='" + time + '\'' +
                ", is_max=" + is_max +
                '}';
    }
}
