package cn.norrozo.rrtv4.biz.login.bean;

import java.io.Serializable;

/**
 * The signed-in user of the prototype login module, stored as JSON by UserManagerr.
 */
public class SignedInUser implements Serializable {
}
