package net.syvodor.databaseinitializer;

@Deprecated
public class R {
}
