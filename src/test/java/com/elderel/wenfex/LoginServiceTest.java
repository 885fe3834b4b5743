package com.elderel.wenfex;

import com.elderel.wenfex.user.service.LoginService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** LoginService: the phone rule and the password codes. */
public class LoginServiceTest {

	/** A phone is 11 digits starting with 1. */
	@Test
	public void mobileNumbers() {
		assertTrue(LoginService.isMobileNO("13800000001"));
		for (String bad : new String[] { null, "", "1380000000", "138000000012", "23800000001", "1380000000a" }) {
			assertFalse(bad, LoginService.isMobileNO(bad));
		}
	}

	/** 3 empty, 2 length outside 6..16, 1 other than letters and digits, 0 good. */
	@Test
	public void passwordCodes() {
		assertEquals(3, LoginService.isPassWord(""));
		assertEquals(3, LoginService.isPassWord(null));
		assertEquals(2, LoginService.isPassWord("abc12"));
		assertEquals(2, LoginService.isPassWord("abcdefgh123456789"));
		assertEquals(1, LoginService.isPassWord("abc12!"));
		assertEquals(1, LoginService.isPassWord("密码密码密码"));
		assertEquals(0, LoginService.isPassWord("abc123"));
		assertEquals(0, LoginService.isPassWord("Abcdefgh12345678"));
	}
}
