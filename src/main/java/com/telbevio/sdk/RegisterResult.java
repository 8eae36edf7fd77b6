package com.telbevio.sdk;

/**
 * What a social sign-in tells of the user: gender "male" or "female", birthday yyyy-MM-dd, and the
 * network's token; each may be null but the email.
 */
public final class RegisterResult {

    private final String email;
    private final String firstName;
    private final String lastName;
    private final String nickname;
    private final String gender;
    private final String birthday;
    private final String token;

    /**
     * Values are kept exactly as given; nothing is checked or parsed here. Gender and birthday
     * must therefore already be in the forms that RegisterRequest's setGender and setBirthday
     * send.
     */
    public RegisterResult(String email, String firstName, String lastName, String nickname, String gender,
            String birthday, String token) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nickname = nickname;
        this.gender = gender;
        this.birthday = birthday;
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getToken() {
        return token;
    }
}
