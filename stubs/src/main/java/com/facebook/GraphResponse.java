package com.facebook;

// Stand-in for the Facebook SDK's Graph API response: no Graph API here, the app only names the type.
public class GraphResponse {
}
