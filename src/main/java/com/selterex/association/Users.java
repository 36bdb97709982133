/*
 * Plain data holder that Firestore and FirebaseUI fill by reflection and that screens also build
 * directly. Deserialization uses the no-argument constructor and the getters. The long constructor
 * fills member fields and the nine-argument one fills a participant. Any field that neither a
 * constructor nor a document sets stays null.
 */
package com.selterex.association;

/**
 * One document read through FirebaseUI or built by the download screens: a member, an event, a
 * participant, a chat session or a newsletter, each using the fields it needs.
 */
public class Users {
    /**
     * Field names must match document keys, because mapping pairs each getter's property name with
     * the key of the same name.
     */
    private String address, bloodgroup, doa, dob, email, firmaddress, firmname, firmposition, fname, gender, heq, image,
            lname, memno, mid, name, phone, spouse, type, userid, whatsapp, worktype, area;
    private String a, t, b, c, d, comm, speaker, topic, virtualaddress;

    /**
     * Firestore and FirebaseUI need a no-argument constructor to create instances.
     */
    public Users() {
    }

    /**
     * Parameters follow the alphabetical order of the member fields, with area last. a, t, b, c,
     * d, comm, speaker, topic and virtualaddress stay null.
     */
    public Users(String address, String bloodgroup, String doa, String dob, String email, String firmaddress, String firmname,
                 String firmposition, String fname, String gender, String heq, String image, String lname, String memno,
                 String mid, String name, String phone, String spouse, String type, String userid, String whatsapp,
                 String worktype, String area) {
        this.address = address;
        this.bloodgroup = bloodgroup;
        this.doa = doa;
        this.dob = dob;
        this.email = email;
        this.firmaddress = firmaddress;
        this.firmname = firmname;
        this.firmposition = firmposition;
        this.fname = fname;
        this.gender = gender;
        this.heq = heq;
        this.image = image;
        this.lname = lname;
        this.memno = memno;
        this.mid = mid;
        this.name = name;
        this.phone = phone;
        this.spouse = spouse;
        this.type = type;
        this.userid = userid;
        this.whatsapp = whatsapp;
        this.worktype = worktype;
        this.area = area;
    }

    /**
     * A participant of an event: a is the fee paid, t the time of registration, area the mode.
     */
    public Users(String email, String mid, String name, String phone, String whatsapp, String a, String t, String address,
                 String area) {
        // Only these nine fields are set; every other field stays null.
        this.email = email;
        this.mid = mid;
        this.name = name;
        this.phone = phone;
        this.whatsapp = whatsapp;
        this.a = a;
        this.t = t;
        this.address = address;
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public String getBloodgroup() {
        return bloodgroup;
    }

    public String getDoa() {
        return doa;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getFirmaddress() {
        return firmaddress;
    }

    public String getFirmname() {
        return firmname;
    }

    public String getFirmposition() {
        return firmposition;
    }

    public String getFname() {
        return fname;
    }

    public String getGender() {
        return gender;
    }

    public String getHeq() {
        return heq;
    }

    public String getImage() {
        return image;
    }

    public String getLname() {
        return lname;
    }

    public String getMemno() {
        return memno;
    }

    public String getMid() {
        return mid;
    }

    /**
     * SecretaryActivity prints this in capitals after "CA ", so "abc" shows as "CA ABC".
     */
    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSpouse() {
        return spouse;
    }

    public String getUserid() {
        return userid;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getWorktype() {
        return worktype;
    }

    public String getArea() {
        return area;
    }

    public String getA() {
        return a;
    }

    public String getT() {
        return t;
    }

    /**
     * No constructor sets b, c, d, speaker, topic or virtualaddress; only a read document fills
     * them.
     */
    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getD() {
        return d;
    }

    /**
     * SecretaryActivity orders its query by this value and shows it beside each name.
     */
    public String getComm() {
        return comm;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getTopic() {
        return topic;
    }

    public String getVirtualaddress() {
        return virtualaddress;
    }
}
