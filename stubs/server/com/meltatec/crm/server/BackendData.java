/*
 * A small working replacement for the CRM backend, written from the app's calls, for tests and the start.
 * This part holds the backend's records, seeded from stubs/server/accounts.json and kept in memory.
 */
package com.meltatec.crm.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The backend's records: accounts, companies, organizations, units, members, tasks, QR codes, countries. */
final class BackendData {

    static final class Country {
        String countryCode;
        String countryName;
        int phoneLength;
    }

    static final class Company {
        String code;
        String name;
        /** "active", "disabled" or "expired". */
        String status;
    }

    static final class Account {
        String userId;
        /** "local" or "enterprise". */
        String loginType;
        String companyCode;
        String userName;
        String areaCode;
        String phone;
        String password;
        String name;
        /** "active" (or absent), "disabled" or "expired". */
        String status;
        /** The password was set by someone else and must be changed on the first login page. */
        boolean firstLogin;
    }

    static final class Organization {
        String id;
        String name;
    }

    static final class Unit {
        String id;
        String orgId;
        String name;
    }

    static final class Member {
        String id;
        String memberNo;
        String orgId;
        List<String> unitIds = new ArrayList<>();
        /** The account this member belongs to; absent until a user registers with the member's phone. */
        String userId;
        String areaCode;
        String phone;
    }

    static final class Task {
        String id;
        String assessmentIndexCode;
        int points;
    }

    static final class QrCode {
        String code;
        /** "ticket" (answered as mpmsell#200#data) or "page" (answered with the page's URL). */
        String kind;
        String orgId;
        String data;
        String page;
        boolean used;
    }

    List<Country> countries = new ArrayList<>();
    List<Company> companies = new ArrayList<>();
    List<Account> accounts = new ArrayList<>();
    List<Organization> organizations = new ArrayList<>();
    List<Unit> units = new ArrayList<>();
    List<Member> members = new ArrayList<>();
    List<Task> tasks = new ArrayList<>();
    List<QrCode> qrcodes = new ArrayList<>();

    static BackendData load(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, BackendData.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the backend's data file " + file.toAbsolutePath()
                    + " (run from the project root)", e);
        }
    }

    Country country(String areaCode) {
        for (Country c : countries) if (c.countryCode.equals(areaCode)) return c;
        return null;
    }

    Company company(String code) {
        for (Company c : companies) if (c.code.equalsIgnoreCase(code)) return c;
        return null;
    }

    Account accountById(String userId) {
        for (Account a : accounts) if (a.userId.equals(userId)) return a;
        return null;
    }

    /** Any account (local or enterprise) with this phone number, in whichever area. */
    Account accountByPhone(String phone) {
        for (Account a : accounts) if (phone.equals(a.phone)) return a;
        return null;
    }

    Account localAccount(String phone, String areaCode) {
        for (Account a : accounts) {
            if ("local".equals(a.loginType) && phone.equals(a.phone) && areaCode.equals(a.areaCode)) return a;
        }
        return null;
    }

    /** A local account by its user name, else by its phone number. */
    Account localAccount(String nameOrPhone) {
        for (Account a : accounts) if ("local".equals(a.loginType) && nameOrPhone.equals(a.userName)) return a;
        for (Account a : accounts) if ("local".equals(a.loginType) && nameOrPhone.equals(a.phone)) return a;
        return null;
    }

    Account enterpriseAccount(String companyCode, String userName) {
        for (Account a : accounts) {
            if ("enterprise".equals(a.loginType) && a.companyCode.equalsIgnoreCase(companyCode)
                    && userName.equals(a.userName)) return a;
        }
        return null;
    }

    /** "active", "disabled" or "expired": the account's own status, else its company's. */
    String status(Account a) {
        if (a.status != null && !"active".equals(a.status)) return a.status;
        Company company = a.companyCode == null ? null : company(a.companyCode);
        return company == null || company.status == null ? "active" : company.status;
    }

    /** The name the account logs in with again ("local:" + it, or the enterprise user name). */
    static String loginName(Account a) {
        return a.userName != null && !a.userName.isEmpty() ? a.userName : a.phone;
    }

    Organization organization(String id) {
        for (Organization o : organizations) if (o.id.equals(id)) return o;
        return null;
    }

    Unit unit(String id) {
        for (Unit u : units) if (u.id.equals(id)) return u;
        return null;
    }

    Member member(String id) {
        for (Member m : members) if (m.id.equals(id)) return m;
        return null;
    }

    Member memberOf(String userId) {
        for (Member m : members) if (userId.equals(m.userId)) return m;
        return null;
    }

    Task task(String id) {
        for (Task t : tasks) if (t.id.equals(id)) return t;
        return null;
    }

    QrCode qrCode(String code) {
        for (QrCode q : qrcodes) if (q.code.equals(code)) return q;
        return null;
    }
}
