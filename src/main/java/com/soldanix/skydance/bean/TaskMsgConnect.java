/*
 * Wraps one boolean connection flag with a getter and setter; it starts false.
 */
package com.soldanix.skydance.bean;

        public class TaskMsgConnect {
            /**
             * 是否已连接
             */
            boolean isConnect;

            public boolean isConnect() {
                return isConnect;
            }

            public void setConnect(boolean connect) {
                isConnect = connect;
            }
        }
