-- 总账调整科目用到的表 (SQL Server 的表结构, H2 以 MSSQLServer 模式运行)
create table GL_Account (
	cGUID varchar(40) primary key,
	cCode varchar(40),
	cName varchar(100),
	cFullName varchar(200),
	iLevel int,
	iBalanceDir int,
	iLeaf int default 1,
	cParentID varchar(40),
	cAcctTypeGUID varchar(40),
	cCurGUID varchar(40),
	iAdjustRate int default 0,
	iProfitLoss int default 0,
	cUOMGUID varchar(40),
	iCash int default 0,
	iBank int default 0,
	iJournal int default 0,
	iContact int default 0,
	iCashFlow int default 0,
	iAcctItem int default 0,
	iBudget int default 0,
	iSpecFlag int default 0,
	cCtrlAcct varchar(40),
	iBookType int default 0,
	cVersion varchar(40),
	iStatus int default 1,
	cDefine1 varchar(100),
	iDefine2 int,
	iDefine3 int,
	cDefine4 varchar(100),
	iCashFlowDir int default 0,
	cFullCode varchar(60),
	cPrintGatherGUID varchar(40)
);
-- 科目的核算项目
create table GL_AccountLine (
	cGUID varchar(40) primary key,
	cAcctGUID varchar(40),
	cItemClassGUID varchar(40)
);
-- 科目账簿
create table GL_AccountBook (
	cGUID varchar(40) primary key,
	iYear int,
	iMonth int,
	cAcctGUID varchar(40),
	cCurGUID varchar(40),
	cUomGUID varchar(40),
	iInitAMT decimal(20,6) default 0,
	iDebitAMT decimal(20,6) default 0,
	iCreditAMT decimal(20,6) default 0,
	iYearDebitAMT decimal(20,6) default 0,
	iYearCreditAMT decimal(20,6) default 0,
	iInitAMT_F decimal(20,6) default 0,
	iDebitAMT_F decimal(20,6) default 0,
	iCreditAMT_F decimal(20,6) default 0,
	iYearDebitAMT_F decimal(20,6) default 0,
	iYearCreditAMT_F decimal(20,6) default 0,
	iStatus int default 1,
	iInitQTY decimal(20,6) default 0,
	iDebitQTY decimal(20,6) default 0,
	iCreditQTY decimal(20,6) default 0,
	iYearDebitQTY decimal(20,6) default 0,
	iYearCreditQTY decimal(20,6) default 0,
	ctimestamp varchar(40)
);
-- 辅助账
create table GL_AssistBook (
	iYear int,
	iMonth int,
	cAcctGUID varchar(40)
);
create table GL_VoucherType (
	cGUID varchar(40) primary key,
	cCode varchar(40)
);
create table GL_Voucher (
	cGUID varchar(40) primary key,
	cVouTypeGUID varchar(40),
	cCode varchar(40),
	iYear int,
	iMonth int
);
create table GL_VoucherLine (
	cVouGUID varchar(40),
	cAcctGUID varchar(40)
);
-- 会计期间, 未结账的第一个期间为当前期间
create table GL_Period (
	iYear int,
	iMonth int,
	iClosed int default 0
);
-- 编码方案: BD_ClassData 中 cCode='GL_Account' 的一行是科目编码方案, BD_CodeRule 是它各级的长度
create table BD_ClassData (
	cGUID varchar(40) primary key,
	cCode varchar(40)
);
create table BD_CodeRule (
	cGUID varchar(40) primary key,
	cClassDataGUID varchar(40),
	iLevel int,
	iLength int
);
-- 币种: iHome=1 为本位币; iFixRate=1 采用固定汇率; cOperator 折算方式, 本币=原币*汇率 或 本币=原币/汇率
create table GL_Currency (
	cGUID varchar(40) primary key,
	iHome int default 0,
	iFixRate int default 0,
	cOperator varchar(1)
);
-- 各期间的汇率, iFixRate=1 为固定汇率, 0 为浮动汇率
create table GL_CurRate (
	cCurGUID varchar(40),
	iYear int,
	iMonth int,
	iFixRate int,
	iCurRate decimal(20,8)
);
