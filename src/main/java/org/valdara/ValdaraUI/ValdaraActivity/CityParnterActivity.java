package org.valdara.ValdaraUI.ValdaraActivity;

/**
 * 城市合伙人页面：打开 "url" 给出的网页，即 AgentWebViewActivity（标题取网页自己的标题）。
 */
public class CityParnterActivity extends AgentWebViewActivity {
}
