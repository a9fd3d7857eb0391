package com.evrotia.go.account.data;

public class Placeholder {
}
