package com.obrilor.video.user;

/**
 * 用户模块异常，带错误码
 * <p>
 * Codes: 401/402 empty user name/password, 601 network error, 602 unknown server answer, 6xx the
 * server's error code of a login (622 not registered, 623 wrong password, 624 locked), 801-806
 * third-party sign-in (see LoginException).
 */
public class UserException extends Exception
{
    private static final long serialVersionUID = 2925470356234437164L;
    
    private final int mCode;
    
    public UserException(int code)
    {
        super();
        mCode = code;
    }
    
    public UserException(int code, String message)
    {
        super(message);
        mCode = code;
    }
    
    public UserException(int code, Throwable throwable)
    {
        super(throwable);
        mCode = code;
    }
    
    public UserException(int code, String message, Throwable throwable)
    {
        super(message, throwable);
        mCode = code;
    }
    
    public int getCode()
    {
        return mCode;
    }
    
    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "(" + mCode + "): " + getMessage();
    }
}
